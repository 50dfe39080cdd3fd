/*
 * Uploads attachments queued in the local database to a SOAP web service one row at a time, and
 * removes each row once the server answers. On each start, and again after each upload finishes,
 * uploadImage checks for a network and reloads the GUID, URL and user name from default shared
 * preferences. It then picks one row: the newest file_attachments row, else a questionnaire
 * attachment, else a signature. It turns that image into JPEG or PNG bytes and hands them to an
 * UploadingProcess task, which sends the SOAP request in the background and, on a JSON reply with
 * Result or Exception, deletes the matching rows. The service fields hold the current row's data,
 * and chkDubId holds the id last handed to a task, which keeps one row from being sent twice at
 * once.
 */
package com.obnedor.icrmmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obnedor.icrmmanager.adapter.PendingDBAapter;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.FileCompressing;
import com.obnedor.icrmmanager.helper.Utilities;
import com.obnedor.icrmmanager.helper.WebServiceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Runs from onStartCommand and task callbacks on the main thread; only the SOAP call in
 * doInBackground runs off it, so image decoding and database reads in uploadImage happen on the
 * main thread.
 */
public class AttachmentSendingService extends Service {
/*	class is for Attachment  */
	private static String NAMESPACE;
	private static final String TAG = "AttachmentService";

	/**
	 * Endpoint from the URL_LINK preference; an empty preference leaves the previous value, so it
	 * stays null until a non-empty value has been read once.
	 */
	private static String URL;
	/**
	 * Action and method for file_attachments rows; the questionnaire and acknowledgement pairs
	 * below go with the other two kinds of upload.
	 */
	private static String SOAP_ACTION = "Synergy.ICRM/UploadImage";
	private static String METHOD_NAME = "UploadImage";

	private static String SOAP_ACTION_QUESTIONNAIRE_ATTACHMENT = "Synergy.ICRM/UploadImageQuestionnaires";
	private static String METHOD_NAME_QUESTIONNAIRE_ATTACHMENT = "UploadImageQuestionnaires";

	/**
	 * Signatures go to the Acknowledgement method rather than an image upload method, carrying the
	 * person's name in place of comments.
	 */
	private static String ACK_SOAP_ACTION = "Synergy.ICRM/Acknowledgement";
	private static String ACK_METHOD_NAME = "Acknowledgement";

	/**
	 * guid and User, like URL, keep their last non-empty preference value across passes; the other
	 * fields describe the row being prepared.
	 */
	String guid,imageName,signPerson,User,atmID;

	Utilities utilities;

	PendingDBAapter pDB;
	DatabaseHelper dbHelper;
	SharedPreferences preferences;
	SQLiteDatabase readdata;
	/**
	 * JPEG bytes of the current image and PNG bytes of the current signature; each pass resets
	 * both to null before filling at most one.
	 */
	byte[] base64Array,signArray;
	/**
	 * imgID is the SRNO of the chosen file_attachments row. chkDubId holds the id last handed to a
	 * task, either an SRNO or a signature file name, and starts as the text test before anything
	 * is sent.
	 */
	String imgID,chkDubId="test";
	String imagePath;
	String comments,isCameraImage;

	String ticketNumber, questionCode, signLocation, strFileName;

	FileCompressing imageCompression;
	Bitmap mutableImage,signBitmap;

	LocalBroadcastManager broadcaster;
	/**
	 * Signature file of the current row; each task keeps its own copy in signFile and deletes it
	 * after a Result or Exception reply.
	 */
	File fileLocation = null;
	public static final String SERVICE_RESULT = "com.obnedor.icrmmanager.AttachmentSendingService.REQUEST_PROCESSED";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
		// The helper gives the database that holds the three attachment tables queried in
		// uploadImage.
		dbHelper = new DatabaseHelper(this, "Siemens", null, DatabaseHelper.DATABASE_VERSION);

		pDB = new PendingDBAapter(this);
		utilities = new Utilities();
		// Set once per service instance; every SoapObject built by a task uses it.
		NAMESPACE = utilities.getNameSpace();

		imageCompression = new FileCompressing(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// upload the image if network is available
		uploadImage();

		// Each start command runs a full pass synchronously on the main thread before returning
		// the base Service start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Prepares at most one row per call, in priority order: file_attachments, then
	 * fileattachment_for_questionnaire only when that table is empty, then sign_attachments only
	 * when both are empty. Failing to read or compress an image deletes its row, so the queue does
	 * not stop on it, while a failed network call leaves rows in place. Any exception escaping the
	 * branches is logged by the outer catch and the pass ends.
	 */
	private void uploadImage(){
		System.gc();

		try {
			// Without a network the pass only logs, and nothing is tried again until the service
			// is started again or a running task finishes.
			if (isNetworkAvailable()) {

				// Clears the previous row's data so values from an earlier pass cannot carry into
				// this one; guid, User, imgID and chkDubId are kept.
				ticketNumber = null;
				questionCode = null;
				imageName = null;
				imagePath = null;
				comments = null;
				isCameraImage = null;
				atmID = null;
				signArray = null;
				base64Array = null;
				strFileName =null;
				signLocation = null;
				fileLocation = null;

				preferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				String storedGuid = preferences.getString("GUID", "");
				// An empty string stands for an unset key, so the last value stays; on the very
				// first pass a missing key leaves guid null.
				if (!storedGuid.equalsIgnoreCase("")) {
					guid = storedGuid;
				}
				String link = preferences.getString("URL_LINK", "");
				if (!link.equalsIgnoreCase("")) {
					URL = link;
				}
				String username = preferences.getString("Username", "");
				if (!username.equalsIgnoreCase("")) {
					User = username;
				}

				readdata = dbHelper.getReadableDatabase();
				// Sorting by SRNO descending and reading only the first row sends the newest
				// attachment first: with SRNO values 3, 7 and 5, the row with 7 goes first.
				Cursor cursor = readdata
						.rawQuery("Select * from file_attachments ORDER BY SRNO DESC",
								null);
				// An empty table falls through to the questionnaire table; a non-empty one blocks
				// the other two tables for this pass.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					ticketNumber = cursor.getString(cursor
							.getColumnIndex("TICKET_NO"));
					imagePath = cursor.getString(cursor
							.getColumnIndex("IMAGE_PATH"));
					imageName = cursor.getString(cursor
							.getColumnIndex("IMAGE_NAME"));
					comments = cursor.getString(cursor
							.getColumnIndex("COMMENTS"));
					isCameraImage = cursor.getString(cursor
							.getColumnIndex("IS_CAMERA_IMAGE"));
					atmID = cursor.getString(cursor
							.getColumnIndex("ATM_ID"));
					imgID = cursor.getString(cursor
							.getColumnIndex("SRNO"));

					// A null path skips the row without deleting it, so the same row is chosen
					// again on the next pass.
					if (imagePath != null) {
						// Camera images are compressed with the user name and ATM id passed
						// alongside the path; other images get empty strings for both.
						if (isCameraImage.equals("Yes")) {
							mutableImage = imageCompression
									.compressImage(imagePath, User, atmID);

							File file = new File(imagePath);
							// The cast applies to the byte count before the division, so a
							// 250,000-byte file logs 244 KB; the value is only logged.
							int file_size = (int) file.length() / 1024;
							System.out.println("File Path : " + file.getPath()
									+ ", File size : " + file_size + " KB");

							if (mutableImage != null) {
								int width = mutableImage.getWidth();
								int height = mutableImage.getHeight();
								Log.i(TAG, "width=" + width + "Height=" + height);

								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								// JPEG at quality 80 yields the bytes sent as ImageBuffer; the
								// task copies base64Array when it is constructed, so this step
								// must come before the execute call.
								mutableImage.compress(
										Bitmap.CompressFormat.JPEG, 80, stream);

								base64Array = stream.toByteArray();
								try {
									stream.close();
									String[] passingdata = new String[] {
											"Attachment", ticketNumber,
											imageName, comments };

									Log.i(TAG, "imgID = "+imgID);

									// skip a row that is already being uploaded
									if (!chkDubId.equals(imgID)) {
										// Recording the SRNO before execute lets the new task copy
										// it into sentId at construction.
										chkDubId = imgID;
										new UploadingProcess()
												.execute(passingdata);
									}
								} catch (FileNotFoundException e) {
									// Deleting by IMAGE_NAME removes every file_attachments row
									// that shares that name, not only this SRNO.
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											"file_attachments",
											"IMAGE_NAME=?",
											new String[] { imageName });
									db.close();

									e.printStackTrace();
								} catch (IOException e) {
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											"file_attachments",
											"IMAGE_NAME=?",
											new String[] { imageName });
									db.close();
									e.printStackTrace();

									mutableImage.recycle();
								}

								catch (Exception e) {
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											"file_attachments",
											"IMAGE_NAME=?",
											new String[] { imageName });
									db.close();
									e.printStackTrace();
								}

							} else {
								// An unreadable image is removed, as when preparing it fails above.
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								db.delete("file_attachments", "IMAGE_NAME=?", new String[] { imageName });
								db.close();
							}
						} else {
							try {
								File file = new File(imagePath);
								int file_size = (int) file.length() / 1024;
								System.out.println("File Path : "
										+ file.getPath() + ", File size : "
										+ file_size + " KB");

								// Empty strings take the place of the user name and ATM id for
								// images not taken with the camera.
								mutableImage = imageCompression
										.compressImage(imagePath, "", "");
								if (mutableImage != null) {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									mutableImage.compress(
											Bitmap.CompressFormat.JPEG, 80,
											stream);

									base64Array = stream.toByteArray();
									stream.close();
								}

								String[] passingdata = new String[] {
										"Attachment", ticketNumber, imageName,
										comments };

								// skip a row that is already being uploaded
								if (!chkDubId.equals(imgID)) {
									chkDubId = imgID;
									new UploadingProcess().execute(passingdata);
								}

							} catch (FileNotFoundException e) {
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								db.delete(
										"file_attachments",
										"IMAGE_NAME=?",
										new String[] { imageName });
								db.close();
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								db.delete(
										"file_attachments",
										"IMAGE_NAME=?",
										new String[] { imageName });
								db.close();
							} catch (Exception e) {
								e.printStackTrace();
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								db.delete(
										"file_attachments",
										"IMAGE_NAME=?",
										new String[] { imageName });
								db.close();
							}

						}
					}
				} else {
					// Reached only when file_attachments has no rows.
					Cursor cursor1 = readdata
							.rawQuery(
									"Select * from fileattachment_for_questionnaire ORDER BY SRNO DESC",
									null);
					if (cursor1.getCount() > 0) {
						cursor1.moveToFirst();
						// The loop overwrites the fields on every row, so afterwards they hold the
						// last row read; with SRNO sorted descending that is the lowest SRNO, so
						// of 3, 7 and 5 the row with 3 is sent.
						while (!cursor1.isAfterLast()) {
							ticketNumber = cursor1
									.getString(cursor1
											.getColumnIndex("TICKET_NO"));
							questionCode = cursor1.getString(cursor1
									.getColumnIndex("QUESTION_CODE"));
							imagePath = cursor1.getString(cursor1
									.getColumnIndex("IMAGE_PATH"));
							imageName = cursor1.getString(cursor1
									.getColumnIndex("IMAGE_NAME"));
							comments = cursor1.getString(cursor1
									.getColumnIndex("COMMENTS"));
							isCameraImage = cursor1.getString(cursor1
									.getColumnIndex("IS_CAMERA_IMAGE"));
							atmID = cursor1.getString(cursor1
									.getColumnIndex("ATM_ID"));
							cursor1.moveToNext();
						}

						if (imagePath != null) {
							if (isCameraImage.equals("Yes")) {
								mutableImage = imageCompression
										.compressImage(imagePath, User, atmID);
								File file = new File(imagePath);
								int file_size = (int) file.length() / 1024;
								System.out.println("File Path : "
										+ file.getPath() + ", File size : "
										+ file_size + " KB");
								int width = mutableImage.getWidth();
								int height = mutableImage.getHeight();
								Log.i(TAG, "width=" + width + "Height="
										+ height);

								if (mutableImage != null) {
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									mutableImage.compress(
											Bitmap.CompressFormat.JPEG, 80,
											stream);

									base64Array = stream.toByteArray();
									try {
										stream.close();
										String[] passingdata = new String[] {
												"QuestionnaireAttachment",
												ticketNumber, questionCode,
												imageName, comments };
										// Questionnaire rows are started without the chkDubId
										// comparison, so the task's sentId is whatever id was
										// stored last.
										new UploadingProcess()
												.execute(passingdata);

									} catch (FileNotFoundException e) {
										SQLiteDatabase db = dbHelper
												.getWritableDatabase();
										// Deletes from the questionnaire table, the table this row
										// was read from, by its image name.
										db.delete(
												"fileattachment_for_questionnaire",
												"IMAGE_NAME=?",
												new String[] { imageName });
										db.close();
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();

										mutableImage.recycle();
										SQLiteDatabase db = dbHelper
												.getWritableDatabase();
										db.delete(
												"fileattachment_for_questionnaire",
												"IMAGE_NAME=?",
												new String[] { imageName });
										db.close();
									}

									catch (Exception e) {
										SQLiteDatabase db = dbHelper
												.getWritableDatabase();
										db.delete(
												"fileattachment_for_questionnaire",
												"IMAGE_NAME=?",
												new String[] { imageName });
										db.close();
										e.printStackTrace();
									}

								}
							} else {
								try {
									File file = new File(imagePath);
									int file_size = (int) file.length() / 1024;
									System.out.println("File Path : "
											+ file.getPath() + ", File size : "
											+ file_size + " KB");

									mutableImage = imageCompression
											.compressImage(imagePath, "", "");
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									mutableImage.compress(
											Bitmap.CompressFormat.JPEG, 80,
											stream);

									base64Array = stream.toByteArray();
									stream.close();

									String[] passingdata = new String[] {
											"QuestionnaireAttachment",
											ticketNumber, questionCode,
											imageName, comments };
									new UploadingProcess().execute(passingdata);

								} catch (FileNotFoundException e) {
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											"fileattachment_for_questionnaire",
											"IMAGE_NAME=?",
											new String[] { imageName });
									db.close();
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											"fileattachment_for_questionnaire",
											"IMAGE_NAME=?",
											new String[] { imageName });
									db.close();
								} catch (Exception e) {
									e.printStackTrace();
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											"fileattachment_for_questionnaire",
											"IMAGE_NAME=?",
											new String[] { imageName });
									db.close();
								}

							}
						}

					}
					else{
						// Reached only when neither image table has rows; the query has no ORDER
						// BY, so which row ends up last depends on the order SQLite returns.
						Cursor cursor2 = readdata
								.rawQuery(
										"Select * from sign_attachments",
										null);
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							while (!cursor2.isAfterLast()) {
								ticketNumber = cursor2
										.getString(cursor2
												.getColumnIndex("TICKET_NUMBER"));
								signLocation = cursor2.getString(cursor2
										.getColumnIndex("SIGN_LOCATION"));
								strFileName = cursor2.getString(cursor2
										.getColumnIndex("FILE_NAME"));
								signPerson = cursor2.getString(cursor2
										.getColumnIndex("PERSON_NAME"));

								Log.i("Attachservice", "Image Location " + signLocation);
								Log.i("Attachservice", "Image Name " + strFileName);
								Log.i("Attachservice", "PERSON_NAME " + signPerson);

								cursor2.moveToNext();
							}

							// The signature file is rebuilt from its folder and file name; the
							// task copies this File and deletes it after the server replies.
							fileLocation=new File(signLocation,strFileName);

							Log.i("Attachservice","File Location "+ fileLocation.toString());

							// try-with-resources closes the input stream. PNG is lossless, so the
							// quality value 80 has no effect, and a missing file is only logged.
							try (FileInputStream in = new FileInputStream(fileLocation)) {
								Bitmap b= BitmapFactory.decodeStream(in);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								b.compress(Bitmap.CompressFormat.PNG, 80, stream);
								signArray = stream.toByteArray();
								b.recycle();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

							String[] passingdata = new String[] {
									"Signature", ticketNumber, strFileName,signPerson };
							// Signatures are keyed in chkDubId by file name rather than SRNO,
							// sharing the one marker with image rows.
							if (!chkDubId.equals(strFileName)) {
								chkDubId = strFileName;
								new UploadingProcess().execute(passingdata);
							}
						}
						cursor2.close();
					}
					cursor1.close();

				}
				cursor.close();
			} else {
				// Calls the check a second time just to put its value in the message.
				Log.e("Attachment Service",
						"Network not available = " + isNetworkAvailable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs one upload off the main thread. params[0] picks the kind and the layout of the rest.
	 * Attachment is {kind, ticket, image name, comments}. QuestionnaireAttachment is {kind,
	 * ticket, question code, image name, comments}. Signature is {kind, ticket, file name,
	 * person}. The GUID and URL are read from service fields when the task runs; the image bytes,
	 * the signature file and the row's id in chkDubId are taken from them when the task is made.
	 */
	class UploadingProcess extends AsyncTask<String, String, String> {
		/**
		 * response1 is the raw reply, null if the call threw; image_name1, question_code, chkWhere
		 * and fileName record which kind ran, so onPostExecute knows which table to clean.
		 */
		String response1 = null;
		String image_name1 = null;
		String ticketNumberAttached = null;
		String question_code = null;
		String chkWhere = null;
		String fileName = null;
		/**
		 * Copies are taken here because uploadImage resets the service fields, and a later start
		 * can refill them before this task's background work begins.
		 */
		byte[] imageBytes = base64Array, signBytes = signArray;
		File signFile = fileLocation;
		/**
		 * Compared with chkDubId after the follow-up pass, to tell whether that pass started a
		 * different row.
		 */
		String sentId = chkDubId;

		@Override
		protected String doInBackground(String... params) {
			try {
				if (params[0].equals("Attachment")) {
					image_name1 = params[2];
					ticketNumberAttached = params[1];
					chkWhere = params[0];

					SoapObject uploadImage = new SoapObject(NAMESPACE,
							METHOD_NAME);
					uploadImage.addProperty("GUID", guid);
					uploadImage.addProperty("TicketNo", ticketNumberAttached);
					uploadImage.addProperty("ImageBuffer", imageBytes);
					uploadImage.addProperty("ClientImageName", params[2]);
					uploadImage.addProperty("strComments", params[3]);

					WebServiceConnection con = new WebServiceConnection();
					response1 = con.checkprogress(uploadImage, SOAP_ACTION, URL);
				} else if (params[0].equals("QuestionnaireAttachment")) {
					image_name1 = params[3];
					ticketNumberAttached = params[1];
					question_code = params[2];
					chkWhere = params[0];

					SoapObject uploadImage1 = new SoapObject(NAMESPACE,
							METHOD_NAME_QUESTIONNAIRE_ATTACHMENT);
					uploadImage1.addProperty("GUID", guid);
					uploadImage1.addProperty("TicketNo", ticketNumberAttached);
					uploadImage1.addProperty("QuestionCode", params[2]);
					uploadImage1.addProperty("ImageBuffer", imageBytes);
					uploadImage1.addProperty("ClientImageName", params[3]);
					uploadImage1.addProperty("strComments", params[4]);

					WebServiceConnection con = new WebServiceConnection();
					response1 = con.checkprogress(uploadImage1,
							SOAP_ACTION_QUESTIONNAIRE_ATTACHMENT, URL);

				}
				else if (params[0].equals("Signature")) {
					chkWhere = params[0];
					fileName = params[2];
					ticketNumberAttached = params[1];
					Log.i("Attachservice", "PERSON_NAME " +signPerson);
					Log.i("Attachservice", "Image Location "+ signLocation);
					Log.i("Attachservice", "Image Name "+ fileName);
					// Signature bytes go through the Acknowledgement call, with PersonName where
					// image uploads send a client image name and comments.
					SoapObject request = new SoapObject(NAMESPACE,
							ACK_METHOD_NAME);
					request.addProperty("GUID", guid);
					request.addProperty("TicketNo", ticketNumberAttached);
					request.addProperty("ImageBuffer",signBytes);
					request.addProperty("PersonName", params[3]);

					WebServiceConnection con = new WebServiceConnection();
					response1 = con.checkprogress(request,
							ACK_SOAP_ACTION, URL);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			finally{
				System.gc();
			}

			Log.e("File Attach", "Connection " + response1);
			return response1;

		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {

					/*
					 * Response is in JSON format
					 */

					JSONObject jobj = new JSONObject(result);
					// A reply that is not JSON throws here; the finally block below still starts
					// the next pass.
					if (jobj.has("Result")) {
						Log.e("Attachment  Service", "Response: Result "
								+ jobj.getString("Result"));

						SQLiteDatabase db = dbHelper
								.getWritableDatabase();

						try {
							// The order of these tests picks the table: Attachment tasks leave
							// question_code null, questionnaire tasks set it, and Signature tasks
							// leave image_name1 null, so only the third test can match them.
							if (image_name1 != null
									&& question_code == null) {

								db.delete(
										"file_attachments",
										"IMAGE_NAME=?",
										new String[] { image_name1 });
								Log.e("Attachment  Service",
										"File Attach row deleted successfully");

							} else if (image_name1 != null
									&& question_code != null) {
								db.delete(
										"fileattachment_for_questionnaire",
										"IMAGE_NAME=?",
										new String[] { image_name1 });

								Log.e("Attachment  Service",
										"File Attach row deleted successfully");
							}
							else if(chkWhere.equals("Signature") && fileName!=null){
								db.delete(
										"sign_attachments",
										"FILE_NAME=?",
										new String[] { fileName });

								// signFile is the file this task's signature came from.
								signFile.delete();
								Log.i("Attachservice", "Image Name Result" + fileName);
								Log.e("Attachment  Service",
										"Sign Attach deleted successfully");

							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The outer finally repeats this clearing; db is closed here whether
							// the delete succeeded or threw.
							ticketNumber = null;
							questionCode = null;
							imageName = null;
							imagePath = null;
							comments = null;
							isCameraImage = null;
							atmID = null;
							signLocation = null;
							signArray = null;
							strFileName = null;
							db.close();
						}

					} else if (jobj.has("Exception")) {
						Log.e("Attachment  Service", "Response: Excxeption "
								+ jobj.getString("Exception"));

						// A closed ticket takes no attachment, so all its rows go. Any other
						// exception drops only the row just sent.
						if (jobj.getString("Exception").contains(
								("Ticket No Already Closed"))) {

							SQLiteDatabase db = dbHelper
									.getWritableDatabase();

							if (image_name1 != null
									&& question_code == null) {
								// Deleting by TICKET_NO removes every queued image of the closed
								// ticket at once, so three photos for one ticket go in a single
								// call.
								db.delete(
										"file_attachments",
										"TICKET_NO=?",
										new String[] { ticketNumberAttached });
								Log.e("Attachment  Service",
										"File Attach row deleted successfully");

							} else if (image_name1 != null
									&& question_code != null) {
								db.delete(
										"fileattachment_for_questionnaire",
										"TICKET_NO=?",
										new String[] { ticketNumberAttached });

								Log.e("Attachment  Service",
										"File Attach row deleted successfully");
							}
							else if(chkWhere.equals("Signature") && fileName!=null){
								// For signatures only the one file's row is removed, even when the
								// ticket is closed.
								db.delete(
										"sign_attachments",
										"FILE_NAME=?",
										new String[] { fileName });

								signFile.delete();
								Log.e("Attachment  Service",
										"Sign Attach deleted successfully");

							}

						} else {

							SQLiteDatabase db = dbHelper
									.getWritableDatabase();

							if (image_name1 != null
									&& question_code == null) {
								db.delete(
										"file_attachments",
										"IMAGE_NAME=?",
										new String[] { image_name1 });
								Log.e("Attachment  Service",
										"File Attach row deleted successfully");

							} else if (image_name1 != null
									&& question_code != null) {
								db.delete(
										"fileattachment_for_questionnaire",
										"IMAGE_NAME=?",
										new String[] { image_name1 });

								Log.e("Attachment  Service",
										"File Attach row deleted successfully");
							}
							else if(chkWhere.equals("Signature") && fileName!=null){
								db.delete(
										"sign_attachments",
										"FILE_NAME=?",
										new String[] { fileName });

								signFile.delete();
								Log.e("Attachment  Service",
										"Sign Attach deleted successfully");

							}

						}

					}
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();

				}
				finally{
					ticketNumber = null;
					questionCode = null;
					imageName = null;
					imagePath = null;
					comments = null;
					isCameraImage = null;
					atmID = null;
					signArray = null;
					strFileName = null;
					signLocation = null;
					// Runs after the rows above are deleted, so the new pass no longer sees an
					// accepted row and picks the next one.
					uploadImage();
					// When that pass skipped this task's row, its upload failed: the next start
					// tries it again.
					if (chkDubId.equals(sentId)) chkDubId = "test";
				}
			}
			else {
				// A null result comes from a failed call or an unknown kind and deletes nothing,
				// so the next pass finds the same row. For image and signature rows the chkDubId
				// check then skips it, until the marker is reset on the line after the pass.
				ticketNumber = null;
				questionCode = null;
				imageName = null;
				imagePath = null;
				comments = null;
				isCameraImage = null;
				atmID = null;
				signArray = null;
				strFileName = null;
				signLocation = null;
				uploadImage();
				if (chkDubId.equals(sentId)) chkDubId = "test";
			}

		}

	}

	/**
	 * True when at least one Wi-Fi or mobile network reports both connected and available; other
	 * network types are ignored, and a null array counts as no network.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null) {

			for (NetworkInfo ni : netInfo) {
				if (ni.getType() == ConnectivityManager.TYPE_WIFI)
					if (ni.isConnected() && ni.isAvailable())
						haveConnectedWifi = true;
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
					if (ni.isConnected() && ni.isAvailable())
						haveConnectedMobile = true;
			}
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

}
