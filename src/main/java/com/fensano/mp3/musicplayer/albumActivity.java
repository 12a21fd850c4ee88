/*
 * Activity that lists one artist's albums in a horizontal strip and, once an album is tapped,
 * shows that album's songs in a vertical list. onCreate reads the artist id from the launching
 * intent and fills the album strip from ArtistAlbumLoader. Tapping an album holder passes that
 * album's id to loadAlbumSongs, which loads the songs with AlbumSongLoader and puts a new
 * CustomAdapter on the song list. Both adapters are inner classes, so they use the activity field
 * and the outer loadAlbumSongs directly.
 */
package com.fensano.mp3.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensano.mp3.musicplayer.model.Album;
import com.fensano.mp3.musicplayer.model.songsItem;

import java.util.ArrayList;
import java.util.List;

public class albumActivity extends AppCompatActivity {

    /**
     * 0 until onCreate reads the intent extra, and also the value used when the extra is missing.
     */
    private int artistId =0;
    /**
     * The activity itself, stored in onCreate; loaders, adapters, toasts and popup menus all take
     * it as their context.
     */
    private Activity activity;

    /**
     * Runs on each album tap and rebuilds the song list from scratch: a new layout manager and a
     * new adapter replace the previous album's.
     */
    private void loadAlbumSongs(long albumId) {

        RecyclerView recyclerView = findViewById(R.id.recycler_view_song);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<songsItem> albumSongs = AlbumSongLoader.getAlbumSongs(activity, albumId);
        CustomAdapter customAdapter = new CustomAdapter(albumSongs);
        recyclerView.setAdapter(customAdapter);
    }

    private void showArtistAlbums() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view_album);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);


        // The strip's own size does not depend on its items, so adapter changes need not
        // re-measure it.
        recyclerView.setHasFixedSize(true);
        ArtistAlbumAdapter customAdapter = new ArtistAlbumAdapter(activity, ArtistAlbumLoader.getAlbumsForArtist(activity, artistId));
        recyclerView.setAdapter(customAdapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // Must come before showArtistAlbums, which passes activity to the loader and the adapter.
        activity = this;

        Intent intent  = getIntent();
        artistId = intent.getIntExtra("artistId", 0);
        showArtistAlbums();

    }



    public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ItemHolder> {


        private List<Album> albums;
        private Activity activity;

        public ArtistAlbumAdapter(Activity activity, List<Album> albums) {
            this.albums = albums;
            this.activity = activity;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null root drops the layout params of the item layout's root, so the
            // layout manager's default params are used for each card.
            View itemLayoutView = inflater.inflate(R.layout.item_artist_album, null);

            ItemHolder ih = new ItemHolder(itemLayoutView);
            return ih;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final Album album = this.albums.get(position);
            holder.titleView.setText(album.title);
            // An album with songCount 12 shows "12 Songs".
            holder.detailsView.setText(album.songCount + " "+"Songs");

        }

        @Override
        public int getItemCount() {
            // A null album list shows as empty.
            return (albums!=null? albums.size():0);
        }


        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected CardView rootView;
            protected TextView titleView;
            protected TextView detailsView;
            protected ImageView artView;
            public ItemHolder(View itemView) {
                super(itemView);
                this.rootView = itemView.findViewById(R.id.root_view);
                this.titleView = itemView.findViewById(R.id.album_title);
                this.detailsView = itemView.findViewById(R.id.album_details);
                this.artView = itemView.findViewById(R.id.album_art);
                // Clicks anywhere on the item view go to onClick below.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Reads the holder's position at click time, so the id belongs to the album the
                // holder shows now, not the one it was first bound to.
                long albumId = ArtistAlbumAdapter.this.albums.get(getAdapterPosition()).id;
                loadAlbumSongs(albumId);
            }
        }
    }

    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        private ArrayList<songsItem> songs;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView artistView;
            ImageView menuButton;

            public MyViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.txt_song_name);
                artistView = view.findViewById(R.id.txt_artist_name);
                menuButton = view.findViewById(R.id.img_option_menu);

            }
        }


        public CustomAdapter(ArrayList<songsItem> songs) {
            this.songs = songs;
            // Shows a toast with the song count and then one per title, so a long album queues
            // many toasts.
            Toast.makeText(activity, "size of array===" + songs.size(), Toast.LENGTH_SHORT).show();

            for (int i = 0; i < songs.size(); i++) {
                Toast.makeText(activity, "title==" + songs.get(i).getTitle(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot false: RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_song, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            TextView title = holder.titleView;
            TextView artist = holder.artistView;
            ImageView menu = holder.menuButton;

            title.setText(songs.get(position).getTitle());
            artist.setText(songs.get(position).getArtist());

            // Row taps get an empty listener, so tapping a song does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }


            });

            menu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Each tap builds a fresh menu from song_menu and a popup anchored to the
                    // tapped button.
                    MenuBuilder menuBuilder = new MenuBuilder(activity);
                    MenuInflater inflater = new MenuInflater(activity);
                    inflater.inflate(R.menu.song_menu, menuBuilder);


                    MenuPopupHelper optionsMenu = new MenuPopupHelper(activity, menuBuilder, v);

                    menuBuilder.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
                            // false reports the selection as not handled here.
                            return false;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menuBuilder) {
                            LinearLayout pop = new LinearLayout(activity);
                            pop.setBackgroundColor(Color.parseColor("#ff0000"));
                        }
                    });
                    // Shows item icons in the popup, which popups hide by default.
                    optionsMenu.setForceShowIcon(true);

                    optionsMenu.show();


                }
            });

        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }


}
