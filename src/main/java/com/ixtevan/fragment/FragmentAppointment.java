package com.ixtevan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;

/**
 * The add-appointment screen opened by the appointment list's add button. Two tabs switch its
 * body between FragmentAddAppointment (a new patient with the appointment) and
 * FragmentAddExistAppointment (an appointment for a patient already stored). Both are child
 * fragments kept off the back stack, so the mActivity.onBackPressed() they call once saved pops
 * this whole screen, and MainActivity then restores the appointment list's toolbar. Each tab sets
 * the title itself when it resumes.
 */
public class FragmentAppointment extends Fragment {
    private MainActivity mActivity;
    private TextView mTextViewNewPatient, mTextViewExistingPatient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appointment, container, false);
        mTextViewNewPatient = (TextView) rootView.findViewById(R.id.fragment_appointment_tab_new_patient);
        mTextViewExistingPatient = (TextView) rootView.findViewById(R.id.fragment_appointment_tab_existing_patient);
        // The form has nothing to sync, delete or share.
        mActivity.mTextViewSync.setVisibility(View.GONE);
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mImageViewShare.setVisibility(View.GONE);

        mTextViewNewPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        mTextViewExistingPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });

        // A tab already restored by the child fragment manager is kept; otherwise the new
        // patient tab opens first.
        Fragment mFragmentShown = getChildFragmentManager().findFragmentById(R.id.fragment_appointment_container);
        if (mFragmentShown == null) {
            showTab(true);
        } else {
            highlightTab(!(mFragmentShown instanceof FragmentAddExistAppointment));
        }
        return rootView;
    }

    /**
     * Shows the new-patient form (true) or the existing-patient form (false). Tapping the tab
     * already shown keeps its form as it is.
     */
    private void showTab(boolean isNewPatient) {
        Fragment mFragmentShown = getChildFragmentManager().findFragmentById(R.id.fragment_appointment_container);
        boolean isShown = isNewPatient ? mFragmentShown instanceof FragmentAddAppointment
                : mFragmentShown instanceof FragmentAddExistAppointment;
        if (!isShown) {
            Fragment mFragment = isNewPatient ? new FragmentAddAppointment() : new FragmentAddExistAppointment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_appointment_container, mFragment)
                    .commit();
        }
        highlightTab(isNewPatient);
    }

    private void highlightTab(boolean isNewPatient) {
        TextView mTextViewSelected = isNewPatient ? mTextViewNewPatient : mTextViewExistingPatient;
        TextView mTextViewOther = isNewPatient ? mTextViewExistingPatient : mTextViewNewPatient;
        mTextViewSelected.setBackgroundColor(Color.parseColor("#00796B"));
        mTextViewSelected.setTextColor(Color.WHITE);
        mTextViewOther.setBackgroundColor(Color.parseColor("#E0E0E0"));
        mTextViewOther.setTextColor(Color.parseColor("#424242"));
    }
}
