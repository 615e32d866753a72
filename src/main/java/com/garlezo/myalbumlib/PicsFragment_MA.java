/*
 * Lets the user fill up to three image slots from the camera or from an album screen, shows them
 * through ImageLoader, and uploads them one at a time. onCreateView builds the slots, the
 * camera/album choice dialog and the progress dialog, and registers this fragment for upload
 * callbacks. Tapping a slot records its index, and the photo that comes back in onActivityResult
 * fills that slot and clears its stored URL. updatePics starts an upload chain that onUploadDone
 * continues, with upNum holding the 1-based index of the picture in flight. Upload callbacks post
 * to UIHandler, which drives the progress dialog and reports the outcome to pfListener.
 */
package com.garlezo.myalbumlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PicsFragment_MA extends Fragment implements  UploadUtil_MA.OnUploadProcessListener, View.OnClickListener{
	/**
	 * Host callbacks: updateComplet receives SUCCESS or ERROR when an upload chain ends, and
	 * goAlbum receives the prepared album intent, leaving the host to start it.
	 */
	public interface pfListener{
		public void updateComplet(int mode);
		public void goAlbum(Intent i);
		}
	/**
	 * Set in useCamera before the camera starts and kept in onSaveInstanceState, so
	 * onActivityResult still finds the file if the fragment was recreated meanwhile.
	 */
	private String photoPath;//现拍摄图片本地地址

	public String getFileKey() {
		return FileKey;
	}

	public void setFileKey(String fileKey) {
		FileKey = fileKey;
	}

	/**
	 * Form field name passed to every uploadFile call.
	 */
	private String FileKey="file";
	public static int SUCCESS=0;
	public static int ERROR=1;
	/**
	 * CAMERA_IN and CAMERA_OUT double as request codes for startActivityForResult, and
	 * onActivityResult matches on them.
	 */
	public static int CAMERA_IN=21;
	public static int CAMERA_OUT=22;
	public int getCamera_mode() {
		return Camera_mode;
	}

	public void setCamera_mode(int camera_mode) {
		Camera_mode = camera_mode;
	}

	public int Camera_mode=CAMERA_OUT;//照片拍摄方式
	private ArrayList<String> picpaths;//上传图片地址

	public int getPicNum() {
		return PicNum;
	}

	/**
	 * Clamps to 1..3 because only three ImageViews exist; for example, 5 gives 3 and 0 gives 1.
	 * The value only affects slots built in a later onCreateView.
	 */
	public void setPicNum(int picNum) {
		if(picNum>3){
			PicNum=3;
		}else if(picNum<1){
			PicNum=1;
		}else{
			PicNum = picNum;
		}
	}

	private int PicNum=3;//图片数量
	/**
	 * onUploadDone stores the returned URL at upNum-1 and resumes its scan from index upNum.
	 */
	private int upNum;//现上传第upNum张图
	private int clickNum;
	private UploadUtil_MA uploadUtil_MA;
	private pfListener pListener;
	/**
	 * One entry per slot; an empty string means that picture still has to be uploaded.
	 */
	private ArrayList<String> urls;//图片上传成功后的Url
	private ArrayList<ImageView> pics;//图片控件
	private String pathString;//上传图片存放路径
	private ProgressDialog pb;
	private DisplayImageOptions options;
	 private AlertDialog modeDialog;

	public ArrayList<String> getPicpaths() {
		return picpaths;
	}

	public void setPicpaths(ArrayList<String> picpaths) {
		this.picpaths = picpaths;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public pfListener getpListener() {
		return pListener;
	}

	public void setpListener(pfListener pListener) {
		this.pListener = pListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.w("tt", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_pics_ma, container,false);
		if (picpaths == null) {
			picpaths = new ArrayList<String>();
		}
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		pathString = Environment.getExternalStorageDirectory()+"/"+ AlbumConstant.PATH+"/Photo/"; 
		ToolFile_MA.makeRootDirectory(AlbumConstant.PATH+"/Photo");
		// Saved state overrides the lists and the photo path, so a camera result delivered after
		// recreation still has its path.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
			picpaths = savedInstanceState.getStringArrayList("picpaths");
			urls = savedInstanceState.getStringArrayList("urls");
		}
		options=AlbumConstant.getOptions();
		pics = new ArrayList<ImageView>();
		pics.add((ImageView) view.findViewById(R.id.pic1_pics));
		pics.add((ImageView) view.findViewById(R.id.pic2_pics));
		pics.add((ImageView) view.findViewById(R.id.pic3_pics));
		// Each slot shows its picture or the default image and carries its index as its tag for
		// onClick. urls gains an empty entry per pass until it has PicNum entries: an empty list
		// ends with PicNum entries, and a restored list of PicNum entries is left alone.
		for (int i = 0; i < PicNum; i++) {
			if (i <= picpaths.size() - 1) {
				ImageLoader.getInstance().displayImage("file:///"+picpaths.get(i), pics.get(i), options);
			} else {
				pics.get(i).setImageResource(AlbumConstant.DEFAULT_PHOTO);
			}
			pics.get(i).setTag(i);
			pics.get(i).setOnClickListener(this);
			if (urls.size() != PicNum) {
				urls.add("");
			}
			pics.get(i).setVisibility(View.VISIBLE);
		}
		// Item 0 starts the camera only when external storage is mounted, since the photo is
		// written there. Item 1 hands the current selection and PicNum to the host through
		// goAlbum.
		String []modes={"相机","相册"};
		modeDialog=new AlertDialog.Builder(getActivity()).setItems(modes,
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								useCamera();
								
							} else {
								Toast.makeText(getActivity(), "未检测到SD卡，无法启用相机功能！", Toast.LENGTH_SHORT).show();
							}
						}else{
							Intent i=new Intent();
							i.putExtra("mode", 2);
							i.putExtra("selected", picpaths);
							i.putExtra("picno", PicNum);
							if(pListener!=null){
								pListener.goAlbum(i);
							}
						}
						dialog.dismiss();
					}
				}).create();	
		uploadUtil_MA=UploadUtil_MA.getInstance();
		uploadUtil_MA.setOnUploadProcessListener(this);
		pb=new ProgressDialog(getActivity());
		pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pb.setCancelable(false);
		pb.setCanceledOnTouchOutside(false);
		pb.setTitle("图片上传中");
		return view;
	}

	/**
	 * Created on the thread that builds the fragment, so upload callbacks are posted here before
	 * they touch dialogs. what 0 reports success, 1 reports failure with the message text, 2
	 * starts a file and 3 adds progress.
	 */
	private Handler UIHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://上传成功
				if(pListener!=null){
					pListener.updateComplet(SUCCESS);
				}
				break;
			case 1://上传失败
				if(pListener!=null){
					Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					pListener.updateComplet(ERROR);
				}
				break;
			case 2:
				Log.w("pf",AlbumConstant.UPDATA_URL );
				
				pb.setProgress(0);
				// Sizes are shown in KB: a fileSize of 204800 bytes sets the maximum to 200, and
				// the title then reads like (2/3) from upNum and the picture count.
				pb.setMax(Integer.valueOf(msg.obj.toString())/1024);
				pb.setTitle("图片上传中("+upNum+"/"+picpaths.size()+")");			
				if(!pb.isShowing()){
					pb.show();
				}									
				break;
			case 3:
				// Chunks are also divided by 1024, so a chunk under 1024 bytes adds nothing.
				pb.incrementProgressBy(Integer.valueOf(msg.obj.toString())/1024);	         
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("photoPath", photoPath);
		outState.putStringArrayList("picpaths", picpaths);
		outState.putStringArrayList("urls", urls);
		super.onSaveInstanceState(outState);
	}

	private void useCamera(){
		// A timestamped name gives each shot its own file. The directory is recreated here if it
		// was removed after onCreateView.
		String filename=System.currentTimeMillis()+".jpg";
		File f=new File(pathString);
		if(!f.exists()){
			ToolFile_MA.makeRootDirectory(AlbumConstant.PATH+"/Photo");
		}
		photoPath =pathString+filename; 
		File f1=new File(photoPath);
		Uri uri = Uri.fromFile(f1);
		Intent i=null;
		// CAMERA_IN opens CameraActivity_MA with the target path. Any other mode uses the system
		// capture intent, which writes to the file URI. In both cases the mode is the request
		// code.
		if(Camera_mode==CAMERA_IN){
			 i = new Intent(getActivity(), CameraActivity_MA.class);  
			 i.putExtra("picpath", photoPath);
		}else{
			i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		getActivity().startActivityForResult(i, Camera_mode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Camera results rely on photoPath rather than on data. Code 23 carries the album's
			// chosen paths under selected, replaces the whole list and clears every URL through
			// refreshPics.
			if(requestCode==CAMERA_IN||requestCode==CAMERA_OUT){
				if(photoPath==null){
					Toast.makeText(getActivity(), "照片获取失败，请重试", Toast.LENGTH_SHORT).show();
				}else{
					loadPhoto();
				}
			}else if(requestCode==23){
				picpaths=data.getStringArrayListExtra("selected");
				refreshPics();
			}			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for(int i=0;i<pics.size();i++){
			pics.get(i).setImageBitmap(null);
		}		
	}

	@Override
	public void onClick(View v) {
		// The tag is the slot index set in onCreateView, and loadPhoto uses it to decide where the
		// new photo goes.
		clickNum=Integer.parseInt(v.getTag().toString());
		modeDialog.show();		
	}
	
	private void loadPhoto(){
		int loadNum=0;
		// A slot past the end of the list appends instead, so the list has no gaps. With one
		// picture, tapping the third slot (clickNum 2) adds at index 1 and shows the photo in the
		// second view.
		if(clickNum>picpaths.size()-1){
			picpaths.add(photoPath);
			loadNum=picpaths.size()-1;
		}else{
			picpaths.set(clickNum, photoPath);
			loadNum=clickNum;
		}
		// Clearing the URL marks the new photo for upload.
		urls.set(loadNum, "");
		ImageLoader.getInstance().displayImage("file:///"+photoPath, pics.get(loadNum), options);	
	}
	/**
	 * Redraws every slot and clears all URLs, so every picture is uploaded again.
	 */
	private void refreshPics(){
		for(int i = 0; i < PicNum; i++){
			if(i<=picpaths.size()-1){
				ImageLoader.getInstance().displayImage("file:///"+picpaths.get(i), pics.get(i), options);
			}else{
				pics.get(i).setImageResource(AlbumConstant.DEFAULT_PHOTO);
			}
			urls.set(i, "");				
		}	
	}
	
	/**
	 * Redraws only and keeps the URLs already uploaded.
	 */
	public void refreshPics2(){
		for(int i = 0; i < PicNum; i++){
			if(i<=picpaths.size()-1){
				ImageLoader.getInstance().displayImage("file:///"+picpaths.get(i), pics.get(i), options);
			}else{
				pics.get(i).setImageResource(AlbumConstant.DEFAULT_PHOTO);
			}				
		}	
	}
		
	/**
	 * Starts the chain at the first picture with an empty URL. It compresses that picture to
	 * compass<n>.jpg under pathString, uploads it and returns, leaving the rest to onUploadDone.
	 * If every URL is already filled, success is posted at once. Expects urls to have at least as
	 * many entries as picpaths.
	 */
	public void updatePics(){
		String comPhotoPath = "";
		for(int i=0;i<picpaths.size();i++){
			if(!urls.get(i).equals("")){
				continue;
			}
			upNum=i+1;
			comPhotoPath=pathString+"compass"+upNum+".jpg";
			comPhotoPath=ToolPic_MA.compress(getActivity(), picpaths.get(i),comPhotoPath);
			uploadUtil_MA.uploadFile(comPhotoPath, FileKey, AlbumConstant.UPDATA_URL, null);
			return;
		}	
		UIHandler.sendEmptyMessage(0);
	}		
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		try{
			if(responseCode==1){
				Log.w("pic", message);
				JSONObject jo=new JSONObject(message);
				Log.w("pic", jo.toString());
				if(jo.getString("error").equals("0")){
					urls.set(upNum-1, jo.getString("url"));
					String comPhotoPath;
					for(int i=upNum;i<picpaths.size();i++){
						if(urls.get(i).equals("")){
							upNum=i+1;
							comPhotoPath=pathString+"compass"+upNum+".jpg";
							comPhotoPath=ToolPic_MA.compress(getActivity(), picpaths.get(i),comPhotoPath);
							uploadUtil_MA.uploadFile(comPhotoPath, FileKey , AlbumConstant.UPDATA_URL,null);
							
							return;
						}
					}
					pb.dismiss();
					UIHandler.sendEmptyMessage(0);
				}else{
					pb.dismiss();
					Message mag=new Message();
					mag.what=1;
					mag.obj=message;
					UIHandler.sendMessage(mag);				
				}
				
			}else{
				pb.dismiss();
				Message mag=new Message();
				mag.what=1;
				mag.obj=message;
				UIHandler.sendMessage(mag);				
			}
		}catch(Exception e){
			e.printStackTrace();
			pb.dismiss();
			Message mag=new Message();
			mag.what=1;
			mag.obj="mss";
			UIHandler.sendMessage(mag);	
		}
		
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg=new Message();
		msg.what=3;
		msg.obj=uploadSize;
		UIHandler.sendMessage(msg);		
	}

	@Override
	public void initUpload(int fileSize) {		
		Message msg=new Message();
		msg.what=2;
		msg.obj=fileSize;
		UIHandler.sendMessage(msg);
	}
}
