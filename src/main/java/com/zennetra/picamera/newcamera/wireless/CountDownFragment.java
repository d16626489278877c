/*
 * Shows the countdown screen with an animated scanner GIF, and asks the host FinalNodeActivity to
 * start binding within its time window each time the fragment resumes. Tapping the title closes
 * the host activity.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.view.CommonTitleView;

public class CountDownFragment extends Fragment {

    public static CountDownFragment newInstance() {
        
        Bundle args = new Bundle();
        
        CountDownFragment fragment = new CountDownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countdown, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs on every resume, including a return from the background, so binding is requested again
     * each time; the cast requires a FinalNodeActivity host.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FinalNodeActivity) requireActivity()).startBindByTimeWindow();
    }

    public void initView(View view) {
        ImageView anim = view.findViewById(R.id.view_countdown_bar);
        CommonTitleView titleView = view.findViewById(R.id.view_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
        // Loads the bundled scanner drawable as an animated GIF.
        Glide.with(anim).asGif().load(R.drawable.add_equipment_scanner).into(anim);

    }
}
