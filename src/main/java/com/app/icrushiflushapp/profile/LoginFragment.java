/*
 * Runs Facebook login: a tap on the login image requests a fixed set of read permissions. The
 * registered callback either shows an alert or hands the access token to BlankActivity and closes
 * the host activity. The login result flows back through onActivityResult into the CallbackManager
 * created in onCreate, which dispatches to that callback. After layout the fragment records its
 * three views' positions and, when the "logged" preference is set, slides and fades them in;
 * hideViews hides them again.
 */
package com.app.icrushiflushapp.profile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.BlankActivity;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import logging.core.AppLogger;

import java.util.ArrayList;
import java.util.Collection;

public class LoginFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Read from the "val" argument in onCreate, defaulting to 1 when the fragment has no
     * arguments.
     */
    private int loginType;
    /**
     * Static, so the positions recorded by the latest layout are shared by every instance of this
     * fragment.
     */
    private static int anim1Top, loginTop, anim3Top;
    private CallbackManager callbackManager;
    private ImageView loginImage;
    private View anim1View, loginView, anim3View;
    private ArrayList<String> permissions;
    private static final String TAG = LoginFragment.class.getSimpleName();
    private int screenHeight;

    /**
     * onCreate reads the type back from the "val" argument stored here.
     */
    public static Fragment newInstance(int loginType) {

        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("val", loginType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = getArguments() != null ? getArguments().getInt("val") : 1;
        // Must exist before the login flow returns, since onActivityResult forwards into it.
        callbackManager = CallbackManager.Factory.create();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppLogger.log("Trying to login via FB SDK");
        // LoginManager is a process-wide singleton, so registering here routes its results to this
        // fragment's callback manager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {

                        AdHelper.showAlert(getActivity(), "Cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        AdHelper.showAlert(getActivity(), "Error while logging in.");
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        try {
                            // Read before the null check: a null access token throws here and the
                            // catch prints it, so no navigation happens.
                            String token = loginResult.getAccessToken().getToken();
                            /**
                             * Got the token
                             */
                            if (loginResult.getAccessToken().getToken() != null) {
                                // Before moving on, the stored TOKEN is cleared and "logged" is
                                // set to false; the new token travels only as the "accessToken"
                                // extra to BlankActivity.
                                PrefsStore.putString("TOKEN", null);
                                PrefsStore.putBoolean("logged", false);

                                Intent intent = new Intent(getActivity(), BlankActivity.class);
                                getActivity().overridePendingTransition(android.R.anim.fade_in,
                                        android.R.anim.fade_out);
                                intent.putExtra("accessToken", token);
                                startActivity(intent);
                                // Finishing the host activity takes the login screen off the back
                                // stack.
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Without this forwarding, the Facebook callback registered in onCreate is never
            // invoked.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login,container,false);
        // Rebuilt on every view creation. onClick reads this list, so a login request depends on
        // onCreateView having run.
        permissions = new ArrayList<String>();
        permissions.add("user_birthday");
        permissions.add("user_friends");
        permissions.add("user_hometown");
        permissions.add("user_location");
        permissions.add("user_status");
        permissions.add("user_photos");
        permissions.add("email");
        loginImage = (ImageView) view.findViewById(R.id.imgLogin);
        // The activity and LoginFragment.this are both handed to TouchScaleListener.
        loginImage.setOnTouchListener(new TouchScaleListener(getActivity(), LoginFragment.this, false));

        anim1View = view.findViewById(R.id.imgAnim1);
        loginView = view.findViewById(R.id.imgLogin);
        anim3View = view.findViewById(R.id.imgAnim3);
        AppUtils.applyRegularFont(getActivity(), anim3View);
        // Record the laid-out positions once the views have been measured
        anim3View.post(new Runnable() {
            @Override
            public void run() {
                anim1Top = anim1View.getTop();
                loginTop = loginView.getTop();
                anim3Top = anim3View.getTop();
                // The entrance animation plays only when the "logged" preference is true;
                // otherwise the views stay as the layout left them.
                if(PrefsStore.getBoolean("logged")){
                    animateIn();
                }

            }
        });

        return view;
    }

    /**
     * INVISIBLE keeps the views in the layout, so their positions and parent height stay valid for
     * a later animateIn.
     */
    public void hideViews(){

        anim1View.setVisibility(View.INVISIBLE);
        loginView.setVisibility(View.INVISIBLE);
        anim3View.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides each view up from the bottom edge of its parent while fading it from transparent to
     * opaque, all in one AnimatorSet with an accelerate-decelerate curve.
     */
    public void animateIn()
    {
        try{

            final AnimatorSet anim = new AnimatorSet();
            anim1View.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.VISIBLE);
            anim3View.setVisibility(View.VISIBLE);
            Collection<Animator> animatorList = new ArrayList<>();

            // The start offset is the parent height minus the view's top, which puts the view's
            // top at the parent's bottom edge. For example, a parent 1600 px tall and a top of
            // 1200 give a start offset of 400 px, animated to 0.
            animatorList.add(ObjectAnimator.ofFloat(anim1View, "translationY",
                    ((ViewGroup)anim1View.getParent()).getHeight() - anim1View.getTop(), 0).setDuration(800));

            animatorList.add(ObjectAnimator.ofFloat(loginView, "translationY",
                    ((ViewGroup)loginView.getParent()).getHeight() - loginView.getTop(), 0).setDuration(800));

            // The third view moves and fades over 1000 ms, so it lands 200 ms after the other two,
            // which take 800 ms.
            animatorList.add(ObjectAnimator.ofFloat(anim3View, "translationY",
                    ((ViewGroup) anim3View.getParent()).getHeight() - anim3View.getTop(), 0).setDuration(1000));

            animatorList.add(ObjectAnimator.ofFloat(anim1View, "alpha", 0, 1).setDuration(800));

            animatorList.add(ObjectAnimator.ofFloat(loginView, "alpha", 0, 1).setDuration(800));

            animatorList.add(ObjectAnimator.ofFloat(anim3View, "alpha", 0, 1).setDuration(1000));


            anim.playTogether(animatorList);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        AppLogger.log("Clicked on view");
        // Opens Facebook login with the permission list built in onCreateView; the result comes
        // back through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
    }
}
