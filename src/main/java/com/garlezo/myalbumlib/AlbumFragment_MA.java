/*
 * Lets the user pick up to PICNO image files from external storage. When the view is created, it
 * reads the preselected paths and the limit from the host activity's intent. It then walks storage
 * once to build the folder list, with each folder's image paths, and opens the folder whose path
 * equals AlbumConstant.LAST_PPATH, or else the first folder. The folder list and the image grid
 * share the pics list, which openFolder refills. select keeps the selected list in the order of
 * selection and reports its size to the listener, and getBackList hands that list back in an
 * intent.
 */
package com.garlezo.myalbumlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 相册：列出外部存储中含图片的目录，显示一个目录的图片供勾选，最多 PICNO 张
 */
public class AlbumFragment_MA extends Fragment implements AdapterView.OnItemClickListener {
	public interface AlbumListener {
		public void pathChange(String path);
		public void selectNumChange(int num);
	}

	/**
	 * The default applies only when the intent carries no "picno" extra.
	 */
	public int PICNO = 3;//最多选择张数
	private AlbumListener aListener;
	private ArrayList<String> selected;//已选图片，按选择顺序
	/**
	 * folders and folderPics are parallel lists: index i of folderPics holds the sorted image
	 * paths of folders[i]. Both are only appended to together, in findFolders, and the folder
	 * list's adapter relies on that pairing by position.
	 */
	private ArrayList<File> folders = new ArrayList<File>();
	private ArrayList<ArrayList<String>> folderPics = new ArrayList<ArrayList<String>>();
	/**
	 * This is the same list object that picAdapter is built on, so openFolder must change it in
	 * place and then notify the adapter, not replace it.
	 */
	private ArrayList<String> pics = new ArrayList<String>();//当前目录的图片
	private TextView path_tv;
	private ListView plist;
	private ArrayAdapter<String> picAdapter;
	private DisplayImageOptions options;

	public void setaListener(AlbumListener aListener) {
		this.aListener = aListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album, container, false);
		Intent intent = getActivity().getIntent();
		// If the host passed earlier picks, they stay checked in the grid and count toward PICNO.
		selected = intent.getStringArrayListExtra("selected");
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		PICNO = intent.getIntExtra("picno", PICNO);
		options = AlbumConstant.getOptions();
		// Walks all of external storage on the calling thread before the views are set up, so a
		// large card delays the first display.
		findFolders(Environment.getExternalStorageDirectory());
		path_tv = (TextView) view.findViewById(R.id.path_tv_album);
		path_tv.setBackgroundResource(AlbumConstant.MAIN_COLOR);
		plist = (ListView) view.findViewById(R.id.plist);
		path_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the path title toggles the folder list's visibility; openFolder hides it
				// again.
				plist.setVisibility(plist.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		plist.setAdapter(new ArrayAdapter<File>(getActivity(), 0, folders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.photopath_lvitem, parent, false);
				}
				// get(0) cannot fail, because findFolders adds a folder only when it has at least
				// one image; the first sorted image serves as the folder's cover.
				ArrayList<String> images = folderPics.get(position);
				ImageLoader.getInstance().displayImage("file:///" + images.get(0),
						(ImageView) convertView.findViewById(R.id.img_ppathitem), options);
				((TextView) convertView.findViewById(R.id.name_tv_ppathitem)).setText(folders.get(position).getName());
				((TextView) convertView.findViewById(R.id.num_tv_ppathitem)).setText(images.size() + "张");
				return convertView;
			}
		});
		plist.setOnItemClickListener(this);
		picAdapter = new ArrayAdapter<String>(getActivity(), 0, pics) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_imageview, parent, false);
				}
				final String path = pics.get(position);
				ImageLoader.getInstance().displayImage("file:///" + path,
						(ImageView) convertView.findViewById(R.id.image_view), options);
				final ToggleButton tb = (ToggleButton) convertView.findViewById(R.id.toggle_button);
				// Views are recycled, so the check state is reset from the selected list for every
				// bound position.
				tb.setChecked(selected.contains(path));
				tb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select(path, tb);
					}
				});
				return convertView;
			}
		};
		((GridView) view.findViewById(R.id.gv_album)).setAdapter(picAdapter);
		// If several folders matched, the last one would win; with no match, the first folder
		// (index 0) opens.
		int open = 0;
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).getPath().equals(AlbumConstant.LAST_PPATH)) {
				open = i;
			}
		}
		// With no image folders on storage there is nothing to open, and the grid stays empty.
		if (!folders.isEmpty()) {
			openFolder(open);
		}
		// Reports the preselected count at once, so the host can show, for example, "2" before any
		// tap.
		if (aListener != null) {
			aListener.selectNumChange(selected.size());
		}
		return view;
	}

	/**
	 * Recursive depth-first walk. listFiles returns null for unreadable directories, which are
	 * then skipped. Folders are added after their subfolders, so children come before parents in
	 * the list.
	 */
	private void findFolders(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		ArrayList<String> images = new ArrayList<String>();
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Directories whose names start with "." are not searched. Matching is
			// case-insensitive on the extension, so "IMG.JPG" counts.
			if (f.isDirectory() && !name.startsWith(".")) {
				findFolders(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(f.getPath());
			}
		}
		if (!images.isEmpty()) {
			Collections.sort(images);
			folders.add(dir);
			folderPics.add(images);
		}
	}

	/**
	 * Refills the shared pics list from the chosen folder, collapses the folder list, refreshes
	 * the grid, and tells the listener the folder's full path.
	 */
	private void openFolder(int position) {
		pics.clear();
		pics.addAll(folderPics.get(position));
		path_tv.setText(folders.get(position).getName());
		plist.setVisibility(View.GONE);
		picAdapter.notifyDataSetChanged();
		if (aListener != null) {
			aListener.pathChange(folders.get(position).getPath());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openFolder(position);
	}

	/**
	 * The ToggleButton has already flipped its state when the click arrives, so isChecked reflects
	 * the user's intent. For example, with PICNO 3 and 3 selected, checking a fourth flips it back
	 * off and shows a toast, and the listener is not called.
	 */
	private void select(String path, ToggleButton tb) {
		if (!tb.isChecked()) {
			selected.remove(path);
		} else if (selected.size() >= PICNO) {
			tb.setChecked(false);
			Toast.makeText(getActivity(), "最多选择" + PICNO + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		if (aListener != null) {
			aListener.selectNumChange(selected.size());
		}
	}

	/**
	 * 返回的 Intent 中 "selected" 为已选图片
	 */
	public Intent getBackList() {
		Intent intent = new Intent();
		// Hands over the live selected list, in selection order.
		intent.putStringArrayListExtra("selected", selected);
		return intent;
	}
}
