/*
 * Builds a ListView of tutorial titles from a static list, which is loaded once per process from
 * the asset tutorials.json. A tap starts Detail with the row position as the "EXTRA_position"
 * extra. Titles are added in list order, so that position is also the index into tutorials.
 */
package com.synetra.drawingtutorials;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import data.TutorialStep;

/**
 * The home screen: the list of tutorials read from assets/tutorials.json. Tapping one opens
 * Detail on it.
 */
public class HomeFragment extends Fragment {

    // Detail reads the tutorials from this list, so it is filled before Detail opens.
    public static ArrayList<TutorialStep> tutorials = new ArrayList<TutorialStep>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads only while the list is empty, so recreating the fragment adds no duplicates; the
        // entries last as long as the process.
        if (tutorials.isEmpty()) {
            loadTutorials();
        }
        ArrayList<String> titles = new ArrayList<String>();
        for (TutorialStep tutorial : tutorials) {
            titles.add(tutorial.getTitle());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), Detail.class);
                intent.putExtra("EXTRA_position", position);
                startActivity(intent);
            }
        });
        return listView;
    }

    private void loadTutorials() {
        try {
            InputStream stream = getContext().getAssets().open("tutorials.json");
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            JSONArray array = new JSONArray(new Scanner(stream, "UTF-8").useDelimiter("\\A").next());
            stream.close();
            // Each element must have "title", "main_img" and an "images" array of strings; a
            // missing key throws JSONException and stops the loop.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray images = item.getJSONArray("images");
                String[] names = new String[images.length()];
                for (int j = 0; j < names.length; j++) {
                    names[j] = images.getString(j);
                }
                tutorials.add(new TutorialStep(item.getString("title"), item.getString("main_img"), names));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
