/*
 * Shows a poll page from a layout resource id passed in the fragment arguments, and enables the
 * host activity's next button once an answer is picked. newInstance stores the id, onCreateView
 * reads it back and inflates it, and onViewCreated then looks up a view named radio_group by name.
 * If that group exists, the button waits for a checked change. Otherwise the button is enabled
 * straight away. Both paths cast getActivity() to PollActivity, so the fragment must be hosted by
 * one.
 */
package poll;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.sdk.onboardlibrary.PollActivity;

public class PollFragment extends Fragment {

    /**
     * Set in onCreateView, which the framework runs before onViewCreated, so the name lookups
     * there and in enableNextButton can use it.
     */
    private Context context;

    /**
     * Makes the next button clickable and enables its txt_next and arrow_next children; the group
     * and checked id are ignored, so any checked change enables it.
     */
    private void enableNextButton(Resources resources, RadioGroup group, int id) {
        PollActivity activity = (PollActivity) getActivity();
        View layout = activity.getNextButtonView();

        layout.setClickable(true);
        layout.findViewById(resources.getIdentifier("txt_next", "id", context.getPackageName()))
                .setEnabled(true);
        layout.findViewById(resources.getIdentifier("arrow_next", "id", context.getPackageName()))
                .setEnabled(true);
    }

    /**
     * Stores the layout id under "layout", the key onCreateView reads back.
     */
    public static PollFragment newInstance(int layoutId) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = inflater.getContext();
        Bundle args = getArguments();
        int layout;

        if (args == null) {
            // Without arguments the id must come from a non-null savedInstanceState holding
            // "layout".
            layout = savedInstanceState.getInt("layout");
        } else {
            layout = args.getInt("layout");
        }

        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Resources resources = context.getResources();
        int viewId = resources.getIdentifier("radio_group", "id", context.getPackageName());

        // getIdentifier returns 0 for an unknown name, and findViewById null for an id that this
        // layout lacks, so a layout without a radio group enables the next button at once.
        RadioGroup group = viewId != 0 ? view.findViewById(viewId) : null;
        if (group != null) {
            group.setOnCheckedChangeListener(
                    (checkedGroup, id) -> enableNextButton(resources, checkedGroup, id));
        } else {
            // Runs the same steps as enableNextButton at once, since there is no choice to wait
            // for.
            PollActivity activity = (PollActivity) getActivity();
            View layout = activity.getNextButtonView();

            layout.setClickable(true);
            layout.findViewById(
                    resources.getIdentifier("txt_next", "id", context.getPackageName())).setEnabled(
                    true);
            layout.findViewById(
                    resources.getIdentifier("arrow_next", "id", context.getPackageName()))
                    .setEnabled(true);
        }
    }
}
