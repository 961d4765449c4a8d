/*
 * Hosts five list screens (appointments, patients, treatments, drugs and report) in a ViewPager
 * that opens at the page given by the "selectedPosition" argument. Each time a page is selected,
 * it shows the activity's sync view, sets the matching title and highlights bottom image position
 * + 1. The pages are child fragments created on demand by MyPagerAdapter.
 */
package com.ixtevan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.utils.Utility;

public class FragmentMain extends Fragment{
    private MainActivity mActivity;
    private Utility mUtility;
    View rootView;
    private MyPagerAdapter mMPagerAdapter;
    int selectedPosition = 0;
    /**
     * Static, so it is shared by all instances and holds the pager of the most recently created
     * view.
     */
    public static ViewPager mViewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_main_viewpager);
        // The fragment must be created with arguments; a missing key reads as 0, which is the
        // appointment page.
        selectedPosition = getArguments().getInt("selectedPosition");
        System.out.println("selectedPosition-"+selectedPosition);
        // Uses the child fragment manager, so the page fragments belong to this fragment and go
        // away with it.
        mMPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mMPagerAdapter);
        // Converts 4 dp to pixels, for example 8 px at a density of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("Page", position + "");
            }
            @Override
            public void onPageSelected(int position) {
            mViewPager.setNextFocusRightId(position);
            Log.e("Page position", position + "");
            // instantiateItem returns the adapter's existing fragment for this position, or
            // creates one.
            Log.e("fragment", ((Fragment) mMPagerAdapter.instantiateItem(mViewPager, position)).toString());

                // Each page maps to its title, and bottom image position + 1: pages 0 to 4 use
                // images 1 to 5.
                if(position==0)
                {
                    mActivity.mTextViewSync.setVisibility(View.VISIBLE);
                    mActivity.mTextViewTitle.setText(getString(R.string.title_appointment_list));
                    Utility.setBottomImages(mActivity,1);
                }
                else if(position==1)
                {
                    mActivity.mTextViewSync.setVisibility(View.VISIBLE);
                    mActivity.mTextViewTitle.setText(getString(R.string.title_patient_list));
                    Utility.setBottomImages(mActivity,2);
                }
                else if(position==2)
                {
                    mActivity.mTextViewSync.setVisibility(View.VISIBLE);
                    mActivity.mTextViewTitle.setText(getString(R.string.title_treatment_list));
                    Utility.setBottomImages(mActivity,3);
                }
                else if(position==3)
                {
                    mActivity.mTextViewSync.setVisibility(View.VISIBLE);
                    mActivity.mTextViewTitle.setText(getString(R.string.title_drug_list));
                    Utility.setBottomImages(mActivity,4);
                }
                else if(position==4)
                {
                    mActivity.mTextViewSync.setVisibility(View.VISIBLE);
                    mActivity.mTextViewTitle.setText("Report");
                    Utility.setBottomImages(mActivity,5);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is already attached here, so moving to a nonzero start page notifies it and
        // sets that page's header.
        mViewPager.setCurrentItem(selectedPosition);
        // Page 0 is already current, so setCurrentItem raises no selection event and the header is
        // set by hand here.
        if (selectedPosition==0){
            mActivity.mTextViewSync.setVisibility(View.VISIBLE);
            mActivity.mTextViewTitle.setText(getString(R.string.title_appointment_list));
            Utility.setBottomImages(mActivity,1);
        }

        return rootView;
    }
    @Override
    public void onDestroyView() {
        mUtility.HideProgress();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class MyPagerAdapter extends FragmentPagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, which cover positions 0 to 4.
            return 5;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged
            // and rebuild them all.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet; afterwards it reattaches the stored one.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new FragmentAppointmentList();
                    break;
                case 1:
                    fragment = new FragmentPatientList();
                    break;
                case 2:
                    fragment = new FragmentTreatmentList();
                    break;
                case 3:
                    fragment = new FragmentDrugList();
                    break;
                case 4:
                    fragment = new FragmentReport();
                    break;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass detaches the page fragment but keeps it in the manager, so its state
            // survives when it scrolls back.
            super.destroyItem(container, position, object);

        }

    }
}
