/*
 * Tests screen fragment with five buttons, each starting TestActivity with a "test" extra that
 * names the check to run. Every button builds a new intent and carries no other state.
 */
package ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.TestActivity;

public class TestsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each id must be in fragment_tests, or findViewById returns null and setting the listener
        // throws.
        view.findViewById(R.id.btn_test_black).setOnClickListener(this::openBlackTest);
        view.findViewById(R.id.btn_test_rgb).setOnClickListener(this::openRgbTest);
        view.findViewById(R.id.btn_test_sensor).setOnClickListener(this::openSensorTest);
        view.findViewById(R.id.btn_test_vibration).setOnClickListener(this::openVibrationTest);
        view.findViewById(R.id.btn_test_speaker).setOnClickListener(this::openDynamicTest);
    }

    private void openBlackTest(View v) {
        // The extras sent are "black", "rgb", "sensor", "vibration" and "dynamic".
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("test", "black");
        startActivity(intent);
    }

    private void openRgbTest(View v) {
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("test", "rgb");
        startActivity(intent);
    }

    private void openSensorTest(View v) {
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("test", "sensor");
        startActivity(intent);
    }

    private void openVibrationTest(View v) {
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("test", "vibration");
        startActivity(intent);
    }

    /**
     * The speaker button leads here and sends "dynamic".
     */
    private void openDynamicTest(View v) {
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("test", "dynamic");
        startActivity(intent);
    }
}
