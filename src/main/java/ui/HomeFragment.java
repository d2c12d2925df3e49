/*
 * Builds the home list from two parallel string arrays: each title in home_titles becomes a row,
 * and tapping row i starts WebActivity with links[i] as the "key1" extra. The row position indexes
 * links directly, so home_links must keep the same order as home_titles and be at least as long.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belvetec.mcqguide.R;
import com.belvetec.mcqguide.WebActivity;

/**
 * The home screen: lists the guide's entries (home_titles), and a tap opens the entry's link from
 * home_links, at the same index, in WebActivity.
 */
public class HomeFragment extends Fragment {

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] titles = getResources().getStringArray(R.array.home_titles);
        String[] links = getResources().getStringArray(R.array.home_links);

        // The ListView is the fragment's whole view and no layout is inflated, so it ends up as
        // the first child of the fragment's container.
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent in = new Intent(requireContext(), WebActivity.class);
            in.putExtra("key1", links[position]);
            startActivity(in);
        });
        return list;
    }
}
