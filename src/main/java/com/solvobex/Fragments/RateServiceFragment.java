/*
 * Shows a star-rating screen for the order whose id arrives through newInstance, and sends the
 * rating and comment with calificarQuiker. The host must be an ActivityContainer, whose title bar
 * and shared linear layout are set when the view is built. The fragment itself, held in the static
 * mthis, is passed as the listener, and successResponse handles the reply. On code 200 it clears
 * the stored order in the "Solvobex" preferences and replaces the screen with
 * TipoServicioFragment.
 */
package com.solvobex.Fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.solvobex.Activity.ActivityContainer;
import com.solvobex.R;
import com.solvobex.Services.IResponseTask;
import com.solvobex.Services.QUServices;
import com.solvobex.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RateServiceFragment extends Fragment implements IResponseTask<JSONObject, Error> {
    RatingBar rbRating;
    SharedPreferences sesion, quiker;
    AppCompatButton bRate;
    EditText etComments;
    LinearLayout llFeedback;
    String orderId;
    SharedPreferences.Editor editorQuiker;
    public static RateServiceFragment mthis;
    FragmentManager fragmentManager;
    QUServices services;
    Utils utils;

    /**
     * The order id is kept in the argument bundle rather than a field, so the framework can
     * restore it when it recreates the fragment, and onCreate reads it back.
     */
    public static RateServiceFragment newInstance(String orderId) {
        RateServiceFragment fragment = new RateServiceFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, orderId stays null, and that null is what the rate request would
        // carry.
        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.rate_service_fragment, container, false);
        mthis = this;
        ((ActivityContainer) getActivity()).titleTxt.setText("CALIFICAR QUIKER");
        ((ActivityContainer) getActivity()).logo.setVisibility(View.INVISIBLE);
        ((ActivityContainer) getActivity()).titleTxt.setVisibility(View.VISIBLE);
        ActivityContainer.linearLayout.setVisibility(View.VISIBLE);
        initComponents(mainView);
        return mainView;
    }

    private void initComponents(View mainView) {
        rbRating = (RatingBar) mainView.findViewById(R.id.rating_rb_client_rating);
        bRate = (AppCompatButton) mainView.findViewById(R.id.rating_b_rate);
        etComments = (EditText) mainView.findViewById(R.id.rating_et_comments);
        llFeedback = (LinearLayout) mainView.findViewById(R.id.rating_ll_feedback);
        sesion = getActivity().getSharedPreferences("sesion", getActivity().MODE_PRIVATE);
        quiker = getActivity().getSharedPreferences("Solvobex", getActivity().MODE_PRIVATE);
        services = new QUServices();
        utils = new Utils(getActivity());
        fragmentManager = getFragmentManager();
        // The star drawable is treated as layered: layers 0 and 1 are tinted light gray, and layer
        // 2, the filled stars in a RatingBar's default drawable, takes colorButton.
        LayerDrawable stars = (LayerDrawable) rbRating.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorButton, null), PorterDuff.Mode.SRC_ATOP);
        rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of zero also shows the feedback box, since the only test is rating <=
                // 3.
                if (rating <= 3) {
                    llFeedback.setVisibility(View.VISIBLE);
                } else {
                    llFeedback.setVisibility(View.GONE);
                }
            }
        });
        bRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ratings from 1 to 3 need a comment. For example, 2 stars with an empty comment
                // stops here, while 3.5 or 4 with an empty comment falls through and is sent.
                if (rbRating.getRating() <= 3
                        && rbRating.getRating() >= 1
                        && etComments.getText().toString().isEmpty()) {
                    utils.showDialog(getActivity(), "Necesitas agregar un comentario");
                    Answers.getInstance().logCustom(new CustomEvent("Calificar_Sin_Comentario"));

                } else {

                    try {
                        // The cast truncates, so 0.5 becomes 0 and asks for a star, and 3.5 is
                        // sent as 3. A rating of 0 fails the >= 1 check above and lands here.
                        if ((int) rbRating.getRating() != 0) {
                            if (utils.haveNetworkConnection()) {
                                // The access token is read from the "sesion" preferences,
                                // defaulting to an empty string, and the rating is sent as a whole
                                // number of stars.
                                services.calificarQuiker(mthis, getActivity(), true, orderId, etComments.getText().toString(), ((int) rbRating.getRating()), sesion.getString("access_token", ""));
                            } else {
                                utils.showDialog(getActivity(), "No tienes conexi\u00f3n a Internet, intenta m\u00e1s tarde");
                            }
                        } else {
                            Answers.getInstance().logCustom(new CustomEvent("Sin_Calificar"));
                            utils.showDialog(getActivity(), "Debes introducir al menos 1 estrella en la calificaci\u00f3n");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void successResponse(JSONObject response, IResponseTask.Services service) {
        try {
            // Only code 200 clears the order and leaves the screen; any other code keeps the user
            // here. A missing "code" key throws JSONException, which is only printed.
            if (response.getInt("code") == 200) {
                // Both keys are blanked and committed synchronously before the screen is replaced.
                editorQuiker = quiker.edit();
                editorQuiker.putString("orderId", "");
                editorQuiker.putString("dateAccepted", "");
                editorQuiker.commit();
                // This replace is not added to the back stack, so back does not pop to the rating
                // screen.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, TipoServicioFragment.newInstance(), "TipoServicio")
                        .commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorResponse(JSONObject response, IResponseTask.Services service) {


    }

}
