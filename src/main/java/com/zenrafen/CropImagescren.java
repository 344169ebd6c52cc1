/*
 * Shows the photos held in UploadFragment's static cropedbitmap list in a RecyclerView, with a
 * landscape or portrait row layout chosen by each bitmap's shape, and lets the user delete, crop
 * or filter each one. Crop opens the cropper library at a fixed 4:6 aspect, and filter opens
 * DsPhotoEditorActivity. The first time either action is used, ImageEditTour is shown first, and
 * its result (request 101 or 132) resumes the chosen action. onActivityResult drops the old path
 * from the SessionManager favorites and hands the edited bitmap to editimageprocess, which writes
 * a new file, replaces the list entry and deletes the old file. The field selectedimage carries
 * the chosen row from the click handlers to these result handlers, and AppConstant.iseditordelete
 * is set true whenever the list changes.
 */
package com.zenrafen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.util.AppConstant;
import com.util.LatestModel;
import com.util.SessionManager;
import com.util.UploadData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static com.zenrafen.UploadFragment.cropedbitmap;

public class CropImagescren extends AppCompatActivity
{
	/**
	 * Request code for the photo editor, distinct from the 101 and 132 codes used for the tour, so
	 * onActivityResult can tell its result apart.
	 */
	private static final int DS_PHOTO_EDITOR_REQUESTCODE = 231;
	/**
	 * Passed to the editor as the "ds_photo_editor_output_directory" extra each time it is
	 * launched.
	 */
	public static final String OUTPUT_PHOTO_DIRECTORY = "ds_photo_editor_sample";
	CropImageScreenAdapter customAdapter;
	ImageView imageView;
	boolean isPelipalContact;
	Button next;
	ProgressDialog progressDialog;
	RecyclerView recyclerView;
	/**
	 * Index into cropedbitmap of the row last chosen for crop or filter; the view holders set it
	 * before launching, and onActivityResult and editimageprocess read it afterwards.
	 */
	int selectedimage;
	SessionManager sessionManager;
	TextView placeholderText;
	/**
	 * View type ids returned by getItemViewType: 1 when a bitmap is taller than wide, otherwise 0,
	 * so square images use the landscape layout.
	 */
	int landscapeimage = 0;
	int portaitimage = 1;
	Random generator = new Random();

	/**
	 * Reads outWidth and outHeight, which BitmapFactory fills when decoding with
	 * inJustDecodeBounds, and returns a power-of-two divisor for
	 * BitmapFactory.Options.inSampleSize.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int height = options.outHeight;
		int width = options.outWidth;
		Log.e("outwidth", "" + width);
		Log.e("outheight", "" + height);
		int inSampleSize = 1;
		// No downsampling when the image already fits both limits: 400x300 against 500x500 returns
		// 1.
		if (height > reqHeight || width > reqWidth)
		{
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// largest power of two that keeps both sides above the requested size
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth)
			{
				// Example: 4000x3000 against 500x500 gives halves of 2000x1500; at 1 both exceed
				// 500, so the value becomes 2; at 2 (1000x750) it becomes 4; at 4 the height gives
				// 500, which is not above 500, so 4 is returned and the decode is 1000x750.
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context with Calligraphy so this activity's inflated views receive its
		// font handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Result 101 for request 101 means the tour started from a crop button has finished;
			// the crop is launched for the remembered row only if that index is inside the list
			// and its file still exists.
			if (requestCode == 101 && resultCode == 101 && cropedbitmap.size() > 0
					&& cropedbitmap.size() > selectedimage
					&& new File(cropedbitmap.get(selectedimage).getFilepath()).exists())
			{
				CropImage.activity(Uri.parse("file://" + Uri.parse(cropedbitmap.get(selectedimage).getFilepath())))
						.setGuidelines(CropImageView.Guidelines.ON)
						.setFixAspectRatio(true).setAspectRatio(4, 6)
						.start(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// For request 4 with result 101, the only effect is marking the list as changed.
		if (resultCode == 101 && requestCode == 4)
		{
			AppConstant.iseditordelete = true;
			Log.e("hii", "hiii");
		}
		// The tour started from a filter button has finished, so the editor opens on the
		// remembered row's file as if the filter button had been pressed again.
		if (resultCode == 101 && requestCode == 132)
		{
			try
			{
				Intent i = new Intent(this, DsPhotoEditorActivity.class);
				i.setData(Uri.parse("file://" + Uri.parse(cropedbitmap.get(selectedimage).getFilepath())));
				i.putExtra("ds_photo_editor_output_directory", OUTPUT_PHOTO_DIRECTORY);
				startActivityForResult(i, DS_PHOTO_EDITOR_REQUESTCODE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// result of the crop screen
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null)
		{
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			// Only a successful crop changes anything; a cancelled crop leaves the file and the
			// list as they were.
			if (resultCode == RESULT_OK)
			{
				Uri resultUri = result.getUri();
				AppConstant.iseditordelete = true;
				// The first favorite whose path equals the old file path is dropped, because that
				// file is about to be replaced by one with a new name.
				ArrayList<UploadData> favorites = sessionManager.getFavorites();
				for (int i = 0; i < favorites.size(); i++)
				{
					if (favorites.get(i).getUploadimagepath().equals(cropedbitmap.get(selectedimage).getFilepath()))
					{
						favorites.remove(i);
						Log.e("remove", "remove");
						break;
					}
				}
				// The stored favorites are cleared and then rewritten from the filtered copy.
				sessionManager.removeFavoriteall();
				sessionManager.saveFavorites(favorites);
				try
				{
					// Loads the cropped image from the result URI at full size; any failure is
					// caught and the list entry stays unchanged.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
					Log.e("size", bitmap.getWidth() + "*" + bitmap.getHeight());
					// The same bitmap is passed as both image and crop; the old path is deleted
					// once the task finishes, and the result path only decides the new file's name
					// prefix in getnewFile.
					new editimageprocess(bitmap, bitmap, cropedbitmap.get(selectedimage).getFilepath(),
							resultUri.getPath() != null ? resultUri.getPath() : cropedbitmap.get(selectedimage).getFilepath()).execute();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
			{
				result.getError();
			}
		}
		// Same steps as the crop result above, but the edited image comes from the URI the editor
		// returns in data.getData().
		if (requestCode == DS_PHOTO_EDITOR_REQUESTCODE && resultCode == RESULT_OK && data != null)
		{
			Uri outputUri = data.getData();
			AppConstant.iseditordelete = true;
			Log.e("hii", "hiii");
			ArrayList<UploadData> favorites = sessionManager.getFavorites();
			for (int i = 0; i < favorites.size(); i++)
			{
				if (favorites.get(i).getUploadimagepath().equals(cropedbitmap.get(selectedimage).getFilepath()))
				{
					favorites.remove(i);
					Log.e("remove", "remove");
					break;
				}
			}
			sessionManager.removeFavoriteall();
			sessionManager.saveFavorites(favorites);
			try
			{
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), outputUri);
				Log.e("size", bitmap.getWidth() + "*" + bitmap.getHeight());
				new editimageprocess(bitmap, bitmap, cropedbitmap.get(selectedimage).getFilepath(),
						outputUri.getPath() != null ? outputUri.getPath() : cropedbitmap.get(selectedimage).getFilepath()).execute();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The argument only chooses the "Pellipostnotes" or "Pellipost" prefix. The name uses whole
	 * seconds, so 1234567 ms gives "1234.png"; a later save within the same second gets "1234_1.png".
	 */
	private Uri getnewFile(String path)
	{
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The files go in a "pelipostjigsfile" folder in the app's private files directory, which
		// is created on first use.
		String dirPath = getFilesDir().toString() + "/pelipostjigsfile";
		File dir = new File(dirPath);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		String fileName;
		if (path.contains("Pellipostnotes"))
		{
			fileName = "Pellipostnotes" + timestamp + ".png";
		}
		else
		{
			fileName = "Pellipost" + timestamp + ".png";
		}
		File newFile = new File(dirPath, fileName);
		System.out.println("newFile.getAbsolutePath() = " + newFile.getAbsolutePath());
		// A name taken by an earlier save (another photo, or this one's old file) gets a counter,
		// so no photo's file is overwritten or deleted with the old one.
		for (int n = 1; newFile.exists(); n++)
		{
			newFile = new File(dirPath, fileName.replace(".png", "_" + n + ".png"));
		}
		// Returns a file URI; the caller calls getPath on it to get the plain filesystem path
		// back.
		return Uri.parse(Uri.fromFile(newFile).toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_imagescren);
		// When the activity is recreated from saved state, it finishes itself and the activities
		// below it with the same affinity instead of rebuilding the screen.
		if (savedInstanceState != null)
		{
			finishAffinity();
		}
		else
		{
			// Cleared on each fresh start so the flag records only changes made during this visit.
			AppConstant.iseditordelete = false;
			next = findViewById(R.id.next);
			imageView = findViewById(R.id.peliimage);
			placeholderText = findViewById(R.id.longtext);
			recyclerView = findViewById(R.id.recyclerview);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			sessionManager = new SessionManager(this);
			// The adapter reads the static cropedbitmap list directly, so any change to that list
			// must be followed by a notify call.
			customAdapter = new CropImageScreenAdapter();
			recyclerView.setAdapter(customAdapter);
		}
	}

	@Override
	public void onBackPressed()
	{
		backpress(null);
	}

	/**
	 * Both the back key and a view click end here; the flag in UploadFragment is set before
	 * finishing.
	 */
	public void backpress(View view)
	{
		UploadFragment.isfromprevious = true;
		finish();
	}

	public void nextBtnClick(View view)
	{
		// The dialog cannot be dismissed by tapping outside, so the user must pick Confirm or Go
		// Back.
		new AlertDialog.Builder(this).setTitle("Final Review").setCancelable(false)
				.setMessage("Please confirm that you've reviewed your photos and they appear exactly as you want them to be printed.").setPositiveButton("Confirm", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// The "isnote" extra decides the next screen: false goes to ServerUpload with
				// ismessage 0, and true goes to MessageActivity; both receive the isPelipalContact
				// extra.
				boolean isnote = getIntent().getBooleanExtra("isnote", false);
				isPelipalContact = getIntent().getBooleanExtra("isPelipalContact",false);
				if (isnote == false) {
					Intent intent = new Intent( getApplicationContext(),ServerUpload.class);
					intent.putExtra("ismessage", 0);
					intent.putExtra("isPelipalContact",isPelipalContact);
					startActivity(intent);
				} else {
					Intent intent = new Intent( getApplicationContext(),MessageActivity.class);
					intent.putExtra("isPelipalContact",isPelipalContact);
					startActivity(intent);
				}
			}
		}).setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		}).show();
	}

	/**
	 * Rows map one-to-one to cropedbitmap entries, and the view type is recomputed from each
	 * bitmap whenever the list is notified.
	 */
	public class CropImageScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{

		@Override
		public int getItemViewType(int position) {
			// Example: a 600x900 bitmap returns 1 (portrait); 900x600 or 800x800 returns 0
			// (landscape).
			LatestModel latestModel = cropedbitmap.get(position);
			Bitmap croptmp_bitmap = latestModel.getCropBitmap();
			int h = croptmp_bitmap.getHeight();
			int w = croptmp_bitmap.getWidth();

			if (h > w) {
				return portaitimage;
			} else {
				return landscapeimage;
			}

		}

		/**
		 * Each view type has its own layout and holder class, and onBindViewHolder casts the
		 * holder using the same type value.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == landscapeimage) {
				View layoutView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.landimage, parent, false);
				LandScapePhotoViewHolder vh = new LandScapePhotoViewHolder(layoutView);
				return vh;
			} else {
				View layoutView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.portaitimage, parent, false);

				PortaitPhotoViewHolder vh = new PortaitPhotoViewHolder(layoutView);
				return vh;
			}


		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			LatestModel latestModel = cropedbitmap.get(position);
			Bitmap croptmp_bitmap = latestModel.getCropBitmap();
			if (holder.getItemViewType() == landscapeimage) {
				((LandScapePhotoViewHolder) holder).Image.setImageBitmap(croptmp_bitmap);
			} else {
				((PortaitPhotoViewHolder) holder).Image.setImageBitmap(croptmp_bitmap);
			}


		}

		@Override
		public int getItemCount() {
			// The count follows the shared list, so edits made elsewhere appear after the next
			// notify call.
			return cropedbitmap.size();
		}


		/**
		 * The icon and the label for each of delete, crop and filter all use this one onClick,
		 * which switches on the view id.
		 */
		public class LandScapePhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			public ImageView Image;
			public ImageView delete,edit,list_filter2;
			public TextView edittext1,deletetext1,tvFilter2;


			public LandScapePhotoViewHolder(View view)
			{
				super(view);
				Image = view.findViewById(R.id.list_photo);
				delete = view.findViewById(R.id.list_delete);
				edit = view.findViewById(R.id.list_edit);
				list_filter2 = view.findViewById(R.id.list_filter2);
				edittext1 = view.findViewById(R.id.EditText01);
				deletetext1 = view.findViewById(R.id.deltetext1);
				tvFilter2 = view.findViewById(R.id.tvFilter2);

				edittext1.setOnClickListener(this);
				deletetext1.setOnClickListener(this);
				edit.setOnClickListener(this);
				delete.setOnClickListener(this);
				tvFilter2.setOnClickListener(this);
				list_filter2.setOnClickListener(this);

			}

			@Override
			public void onClick(View v) {
				try
				{
					switch (v.getId())
					{
						case R.id.list_delete:
						case R.id.deltetext1:
						{
							AlertDialog.Builder alert1 = new AlertDialog.Builder(CropImagescren.this).setTitle("Are you sure?").setCancelable(false)
									.setMessage("Do you want to delete this picture?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									try
									{
										// The file is deleted first, and any failure is ignored so
										// the row is still removed from the list.
										new File(cropedbitmap.get(getAdapterPosition()).getFilepath()).delete();
									}
									catch (Exception e)
									{

									}
									ArrayList<UploadData> favorites = sessionManager.getFavorites();
									if (favorites.size() > 0)
									{
										for (int i = 0; i < favorites.size(); i++)
										{
											// This match runs while the entry is still in the
											// list, because getAdapterPosition is used to read its
											// path; the removal from the list comes afterwards.
											if (favorites.get(i).getUploadimagepath().equals(cropedbitmap.get(getAdapterPosition()).getFilepath()))
											{
												favorites.remove(i);
												break;
											}
										}
									}
									sessionManager.removeFavoriteall();
									sessionManager.saveFavorites(favorites);
									AppConstant.iseditordelete = true;
									// Removed only after the favorites are updated, then the whole
									// list is redrawn.
									cropedbitmap.remove(getAdapterPosition());
									customAdapter.notifyDataSetChanged();
									// With no photos left, the list divider and the Next button
									// are hidden and the placeholder image and text are shown.
									if(cropedbitmap.size() == 0)
									{
										findViewById(R.id.line).setVisibility(View.GONE);
										imageView.setVisibility(View.VISIBLE);
										placeholderText.setVisibility(View.VISIBLE);
										next.setVisibility(View.GONE);

									}
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							alert1.show();
							break;

						}

						case R.id.list_edit:
						case R.id.EditText01:
						{
							// Stored so that onActivityResult knows which row the crop result
							// belongs to.
							selectedimage = getAdapterPosition();


							// The flag is set before the tour starts, so the tour is shown only
							// once; request 101 lets onActivityResult continue to the crop
							// afterwards.
							if (!sessionManager.Isappinstall()) {
								sessionManager.setIsappinstall(true);
								Intent i=new Intent(CropImagescren.this,ImageEditTour.class);
								startActivityForResult(i,101);

							} else {
								try {
									// When the file is missing, nothing opens.
									if (new File(cropedbitmap.get(getAdapterPosition()).getFilepath()).exists()) {
										CropImage.activity(Uri.parse("file://" + Uri.parse(cropedbitmap.get(getAdapterPosition()).getFilepath())))
												.setGuidelines(CropImageView.Guidelines.ON)
												.setFixAspectRatio(true).setAspectRatio(4, 6)
												.start(CropImagescren.this);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;

						}

						case R.id.list_filter2:
						case R.id.tvFilter2:
						{
							// Same first-time tour pattern as crop, with request 132 so the editor
							// opens once the tour ends.
							selectedimage = getAdapterPosition();

							if (!sessionManager.Isappinstall()) {
								sessionManager.setIsappinstall(true);
								Intent i=new Intent(CropImagescren.this,ImageEditTour.class);
								startActivityForResult(i,132);
							} else {
								try {
									Intent i = new Intent(CropImagescren.this, DsPhotoEditorActivity.class);
									i.setData(Uri.parse("file://" + Uri.parse(cropedbitmap.get(getAdapterPosition()).getFilepath())));
									i.putExtra("ds_photo_editor_output_directory", OUTPUT_PHOTO_DIRECTORY);
									startActivityForResult(i, DS_PHOTO_EDITOR_REQUESTCODE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}

		/**
		 * Works like the landscape holder, with its own view ids from the portrait layout.
		 */
		public class PortaitPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			public ImageView Image;
			public ImageView delete;
			public ImageView edit,list_filter1;
			public TextView edittext1,deletetext1,tvFilter1;


			public PortaitPhotoViewHolder(View view)
			{
				super(view);
				Image = view.findViewById(R.id.list_photoheight);
				delete = view.findViewById(R.id.list_delete1);
				edit = view.findViewById(R.id.list_edit1);
				list_filter1 = view.findViewById(R.id.list_filter1);
				edittext1 = view.findViewById(R.id.EditText02);
				deletetext1 = view.findViewById(R.id.deltetext2);
				tvFilter1 = view.findViewById(R.id.tvFilter1);
				edittext1.setOnClickListener(this);
				deletetext1.setOnClickListener(this);
				edit.setOnClickListener(this);
				delete.setOnClickListener(this);
				tvFilter1.setOnClickListener(this);
				list_filter1.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
                try
                {
                    switch (v.getId())
                    {
                        case R.id.list_delete1:
                        case R.id.deltetext2:
                        {
                            AlertDialog.Builder alert1 = new AlertDialog.Builder(CropImagescren.this).setTitle("Are you sure?").setCancelable(false)
                                    .setMessage("Do you want to delete this picture?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    try
                                    {
                                        new File(cropedbitmap.get(getAdapterPosition()).getFilepath()).delete();
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    ArrayList<UploadData> favorites = sessionManager.getFavorites();
                                    for (int i = 0; i < favorites.size(); i++)
                                    {
                                        if (favorites.get(i).getUploadimagepath().equals(cropedbitmap.get(getAdapterPosition()).getFilepath()))
                                        {
                                            favorites.remove(i);
                                            break;
                                        }
                                    }
                                    sessionManager.removeFavoriteall();
                                    sessionManager.saveFavorites(favorites);
                                    AppConstant.iseditordelete = true;
                                    // The row is removed only when its position lies inside the
                                    // list.
                                    if (cropedbitmap.size() > 0 && cropedbitmap.size() > getAdapterPosition())
                                        cropedbitmap.remove(getAdapterPosition());
                                    customAdapter.notifyDataSetChanged();
                                    if(cropedbitmap.size() == 0)
                                    {
                                        findViewById(R.id.line).setVisibility(View.GONE);
                                        imageView.setVisibility(View.VISIBLE);
                                        placeholderText.setVisibility(View.VISIBLE);
                                        next.setVisibility(View.GONE);

                                    }
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            });
                            alert1.show();
                            break;

                        }

                        case R.id.list_edit1:
                        case R.id.EditText02:
                        {
                            // Stored so that onActivityResult knows which row the crop result
                            // belongs to.
                            selectedimage = getAdapterPosition();
                            if (!sessionManager.Isappinstall()) {
                                sessionManager.setIsappinstall(true);
                                Intent i=new Intent(CropImagescren.this,ImageEditTour.class);
                                startActivityForResult(i,101);
                            } else {
                                try {

                                    System.out.println("UploadFragment.cropedbitmap.get(getAdapterPosition()).getFilepath() = " + cropedbitmap.get(getAdapterPosition()).getFilepath());
                                    if (new File(cropedbitmap.get(getAdapterPosition()).getFilepath()).exists()) {
                                        CropImage.activity(Uri.parse("file://" + Uri.parse(cropedbitmap.get(getAdapterPosition()).getFilepath())))
                                                .setGuidelines(CropImageView.Guidelines.ON)
                                                .setFixAspectRatio(true).setAspectRatio(4, 6)
                                                .start(CropImagescren.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case R.id.list_filter1:
                        case R.id.tvFilter1:
                        {
                            // Same first-time tour pattern as crop, with request 132 so the editor
                            // opens once the tour ends.
                            selectedimage = getAdapterPosition();

                            if (!sessionManager.Isappinstall()) {
                                sessionManager.setIsappinstall(true);
                                Intent i=new Intent(CropImagescren.this,ImageEditTour.class);
                                startActivityForResult(i,132);
                            } else {
                                try {
                                    Intent i = new Intent(CropImagescren.this, DsPhotoEditorActivity.class);
                                    i.setData(Uri.parse("file://" + Uri.parse(cropedbitmap.get(getAdapterPosition()).getFilepath())));
                                    i.putExtra("ds_photo_editor_output_directory", OUTPUT_PHOTO_DIRECTORY);
                                    startActivityForResult(i, DS_PHOTO_EDITOR_REQUESTCODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
			}
		}
	}

	/**
	 * Writes an edited bitmap to a new file off the main thread. It then replaces the list entry
	 * selected when the task was made, and deletes the old file on the main thread.
	 */
	private class editimageprocess extends AsyncTask<String, String, String>
	{
		Bitmap image;
		/**
		 * Stored as the crop bitmap of the new list entry, next to image.
		 */
		Bitmap crop;
		String originalpath;
		String newPath;
		// The entry the edit was started for, taken when the task is made.
		int index = selectedimage;

		public editimageprocess(Bitmap image, Bitmap crop, String originalpath, String newPath)
		{
			this.image = image;
			this.crop = crop;
			this.originalpath = originalpath;
			this.newPath = newPath;
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// newPath only chooses the name prefix; the data is written to a fresh name in the
				// app's files directory, so it never lands on the old file.
				String path = getnewFile(newPath).getPath();
				FileOutputStream out = null;
				try
				{
					out = new FileOutputStream(new File(path), false);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				// Written at quality 100, and the stream is closed afterwards.
				image.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				// The new entry holds both bitmaps and the new path, so the old path is no longer
				// in the list when the old file is deleted.
				LatestModel latestModel = new LatestModel(crop, image, path);
				// The entry replaced is the one selected when the edit was started.
				cropedbitmap.set(index, latestModel);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Returns the same value even when an exception was caught, so onPostExecute always
			// runs its deletion and refresh.
			return "success";
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// The old file is deleted on the main thread after the new file is written;
				// getnewFile never reuses an existing name, so this cannot remove the new file.
				new File(originalpath).delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Redraws the list so the row shows the new bitmap and, if its shape changed, switches
			// between the landscape and portrait layouts.
			customAdapter.notifyDataSetChanged();
		}
	}

}
