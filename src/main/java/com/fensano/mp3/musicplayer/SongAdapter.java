/*
 * Builds list rows for songs, each showing a song's title and artist.
 */
package com.fensano.mp3.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;

/**
 * ListView adapter over a songsItem list kept by reference; changes to that list show after
 * notifyDataSetChanged.
 */
public class SongAdapter extends BaseAdapter {

	private ArrayList<songsItem> songs;
	private LayoutInflater inflater;
	
	public SongAdapter(Context c, ArrayList<songsItem> theSongs){
		songs=theSongs;
		inflater=LayoutInflater.from(c);
	}

    @Override
	public int getCount() {
		return songs.size();
	}

	
	/**
	 * Rows carry no item object or id; the position tag set in getView is the only link from a row
	 * back to songs.
	 */
	public Object getItem(int position){
		return null;
	}
	

	public long getItemId(int position){
		return 0;
	}
	

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a fresh row; parent supplies the layout params, and attachToRoot
		// false leaves adding the row to the list view.
		LinearLayout songLay = (LinearLayout)inflater.inflate
				(R.layout.song, parent, false);

		TextView songView = songLay.findViewById(R.id.song_title);
		TextView artistView = songLay.findViewById(R.id.song_artist);

		songsItem currSong = songs.get(position);

		songView.setText(currSong.getTitle());
		artistView.setText(currSong.getArtist());

		// The boxed position lets code holding only the row view find its song.
		songLay.setTag(position);
		return songLay;
	}

}
