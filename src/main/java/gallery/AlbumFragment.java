package gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import app.gallerypicker.FolderImageAdapter;

/**
 * One album tab of the picker: a grid of the images of one bucket. Taps go to the hosting
 * ImageSelectionActivity, which refreshes its slot strip through onItemChanged.
 */
public class AlbumFragment extends Fragment {
    public static final String ARG_BUCKET = "bucket";

    public FolderImageAdapter adapter;
    public RecyclerView recyclerView;
    public String bucket;

    public static AlbumFragment newInstance(String bucket) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUCKET, bucket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bucket = getArguments().getString(ARG_BUCKET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        recyclerView = view.findViewById(R.id.rvAlbumImages);
        ImageSelectionActivity activity = (ImageSelectionActivity) getActivity();
        adapter = new FolderImageAdapter(activity, bucket, activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slot strip may have changed while another tab was shown, so the badges are redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
