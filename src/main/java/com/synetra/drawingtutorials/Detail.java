/*
 * Shows one drawing tutorial as a stack of layers: Glide loads the current step image into
 * canvasImage, a DrawinggView sits over it for freehand drawing, and tool buttons switch between
 * brush, eraser, colour, drag and pinch zoom. onCreate restores the colour-dialog state and then
 * calls findViews, which binds the views, starts LoadTattoosTask to set the favourite icon,
 * decides whether to start the spotlight walkthrough, shows step 0 and calls setupListeners last.
 * The click listeners share several int state fields: layerState picks which layers are visible,
 * toolStep tracks the walkthrough, and leftPanelState, panelOpenCount and favoriteState act as
 * two-way toggles. fitImageToView seeds drawMatrix after every image load, and onTouch then edits
 * it while a drag or zoom gesture runs. Save writes a PNG of canvasLayout to external storage and
 * runs the media scanner on it. Share writes a PNG to the app cache and passes a FileProvider uri
 * to a chooser.
 */
package com.synetra.drawingtutorials;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synetra.drawingtutorials.isAds.AdsHelper;
import com.sdsmdg.harjot.crollerTest.Croller;

import colorpicker.ColorPickerDialog;
import colorpicker.ColorPickerListener;

import data.TattooDbHelper;
import data.TattooRecord;
import data.TutorialStep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements OnTouchListener so the move and zoom buttons can register this activity on
 * canvasImage, and ColorPickerListener so the colour dialog reports back through onColorSelected
 * and onDialogDismissed.
 */
public class Detail extends AppCompatActivity implements View.OnTouchListener, ColorPickerListener {

    TextView titleText;
    ImageView favoriteButton;
    ImageView rotateButton;
    LinearLayout sidePanel;
    LinearLayout toolPanel;
    RelativeLayout toolsToggleLayout;
    RelativeLayout collapseLayout;
    RelativeLayout unusedLayout;
    RelativeLayout newDrawingLayout;
    RelativeLayout saveLayout;
    RelativeLayout shareLayout;
    RelativeLayout canvasLayout;
    RelativeLayout brushPanel;
    RelativeLayout dimLayout;
    RelativeLayout panelToggleLayout;
    RelativeLayout overlayLayout;
    private DrawinggView drawingView;
    ImageView brushSizeButton;
    ImageView eraseButton;
    ImageView colorButton;
    ImageView brushButton;
    ImageView moveModeButton;
    ImageView zoomButton;
    ImageView undoButton;
    ImageView redoButton;
    TextView captionText;
    TextView stepLabel;
    ImageView prevStepButton;
    TextView counterText;
    ImageView nextStepButton;
    ImageView canvasImage;
    ImageView hideDuringCaptureView;
    TextView headerText;
    TextView hintText;
    TextView tipText;
    TextView noteText;
    TextView footerText;
    ImageView brushPreview;
    Croller brushSlider;
    ImageView backgroundSwatch;
    ImageView closeMenuButton;
    ImageView previewImage;
    ImageView menuPreviewImage;
    TextView followLabel;
    ImageView optionImage8;
    ImageView optionImage9;
    ImageView optionImage10;
    int currentMode = 0;
    /**
     * Two-way toggle for the tool panel: 1 makes the next toolsToggle click open it and raises the
     * value to 2, and 2 makes the next click close it and lowers it back to 1.
     */
    int leftPanelState = 1;
    /**
     * Two-way toggle for the side panel: 1 makes the next rotate click open it and count up to 2,
     * and 2 makes the next click close it and count down to 1.
     */
    int panelOpenCount = 1;
    /**
     * 1 means this tutorial has no favourite row and the next click inserts one. 2 means it has
     * one and the next click deletes it. LoadTattoosTask sets the starting value from the
     * database.
     */
    int favoriteState = 1;
    /**
     * Layer cycle driven by panelToggleLayout: 0 shows both image and drawing, 1 shows only the
     * drawing, -1 shows only the image. The value 2 is replaced by -1 at once, so the tool buttons
     * only test 0, 1 and -1.
     */
    int layerState = 0;
    /**
     * Index into stepImages of the step on screen. It starts at 0 and the arrow buttons keep it
     * between 0 and the image count minus 1.
     */
    int stepIndex;
    /**
     * Position of this tutorial in HomeFragment.tutorials, read from the intent in findViews. It
     * is also the key under which the favourite row is stored.
     */
    int tutorialIndex;
    /**
     * Walkthrough position: 1 to 7 cover the tool buttons and 8 to 12 cover the menu options. Each
     * previewImage click moves it one step on, and 7 and 12 wrap back to 1.
     */
    int toolStep = 1;
    /**
     * Either "tools" or "menus". It is set each time a walkthrough spotlight is drawn, before
     * followLabel is made visible, so followLabel's click knows which preference to write.
     */
    String activeCategory;
    /**
     * Caption that captureSpotlight copies into captionText, so it has to be set before each
     * captureSpotlight call.
     */
    String statusText;
    Typeface primaryFont;
    Typeface secondaryFont;
    /**
     * The brush-size slider writes the same progress value into this field and the next two.
     */
    Integer brushSizeDefault = 5;
    Integer brushSize = 1;
    Integer brushSizeValue;
    /**
     * Image file names for the tutorial's steps. showStep drops the last four characters of a name
     * to get a drawable resource name.
     */
    String[] stepImages;
    /**
     * SharedPreferences file "Follow", holding the two walkthrough-done flags.
     */
    SharedPreferences prefs;
    /**
     * Holds "tattoo" once the tools walkthrough has been finished or skipped. An empty string
     * means it is still due when the side panel opens.
     */
    String savedAppName;
    /**
     * Holds "menu" once the menu walkthrough has been finished or skipped. An empty string means
     * it is still due when the tool panel opens.
     */
    String savedMenu;
    /**
     * The image transform currently on canvasImage. fitImageToView sets it after every load and
     * onTouch changes it during gestures.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * Copy of drawMatrix taken when a gesture starts. Each move is applied to this copy so changes
     * do not pile up from one event to the next.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 means drag and 2 means zoom. The move and zoom buttons set it, and
     * lifting any finger resets it to 0, so each gesture needs its button pressed again.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    /**
     * Pivot point for pinch scaling, taken between the first two fingers when the second one
     * lands.
     */
    private PointF midPointValue = new PointF();
    /**
     * Finger distance when the second pointer landed. Each pinch scale is the current distance
     * divided by this value.
     */
    private float startSpacing = 1.0f;
    private float startAngle = 0f;
    private float currentAngle = 0f;
    /**
     * Non-null only between a second finger landing and a finger lifting. While it is non-null, a
     * three-finger move may rotate the image.
     */
    private float[] touchPoints = null;
    /**
     * Id returned by the colour dialog's show(). -1 means no dialog is open. It is saved across
     * recreation so onCreate can reopen the dialog.
     */
    private int dialogId = -1;
    /**
     * Last colour chosen in the picker. It is used as the picker's starting colour and is kept in
     * the saved state.
     */
    private int paintColor = Color.BLACK;
    boolean hasChanges = false;

    private void scanMediaFile(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File imageFile = new File(imagePath);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
    /**
     * The same list object as HomeFragment.tutorials, assigned in onCreate before findViews,
     * because showStep reads it during findViews.
     */
    ArrayList<TutorialStep> tutorials;

    /**
     * Writes the average of pointers 0 and 1 into midPoint. For example, fingers at (100, 200) and
     * (300, 400) give (200, 300). The event needs at least two pointers.
     */
    private void midPoint(PointF midPoint, MotionEvent event) {
        midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0, using atan2.
     * For example, dx = 100 and dy = 100 give 45. onTouch subtracts the starting angle from this
     * value to get the rotation.
     */
    private float angleBetween(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Euclidean distance between the first two pointers, so a 3 by 4 pixel offset gives 5. Any
     * exception while reading the pointers returns 0, and the callers' checks for more than 10
     * then ignore that event.
     */
    private float spacingBetween(MotionEvent event) {
        try {
            float deltaX = event.getX(0) - event.getX(1);
            float deltaY = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps the drawable's intrinsic size into canvasImage's current size with CENTER, which scales
     * uniformly and centres the image. For example, a 400x200 image in an 800x800 view is scaled
     * by 2 to 800x400 and shifted down 200. It runs from Glide's ready callback, so the view has
     * been laid out by then.
     */
    private void fitImageToView(Drawable drawable) {
        Matrix matrix = new Matrix();
        RectF drawableRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, canvasImage.getWidth(), canvasImage.getHeight());
        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
        // Moves and zooms start from the fitted matrix.
        drawMatrix.set(matrix);
        canvasImage.setImageMatrix(matrix);
        canvasImage.requestLayout();
    }
    public void initState() {
    }
    /**
     * position picks the tutorial for the title, counter and image list. The image itself is
     * chosen by the stepIndex field, not by index, so callers update stepIndex first. The arrows
     * are shown or hidden from index against tutorialIndex's image count.
     */
    public void showStep(int position, int index) {
        Log.e("STEPS : ", index + "");
        Log.e("STEPS : ", tutorials.get(tutorialIndex).getImages().length + "");
        // With 5 images, index 4 hides the next arrow and index 0 hides the previous arrow. A
        // single image hides both.
        if (index == tutorials.get(tutorialIndex).getImages().length - 1) {
            nextStepButton.setVisibility(View.GONE);
        } else {
            nextStepButton.setVisibility(View.VISIBLE);
        }
        if (index == 0) {
            prevStepButton.setVisibility(View.GONE);
        } else {
            prevStepButton.setVisibility(View.VISIBLE);
        }
        // The guard covers only the list lookups below. The arrow checks above have already read
        // the tutorial at tutorialIndex.
        if (tutorials.size() > 0) {
            stepImages = tutorials.get(position).getImages();
            titleText.setText(HomeFragment.tutorials.get(position).getTitle());
            // The counter is always reset to "0/N" here, for example "0/4" for five images. The
            // arrow handlers then overwrite it with the real step.
            counterText.setText("0/" + (HomeFragment.tutorials.get(position).getImages().length - 1));
            // An index past the end of the list leaves the previous image in place.
            if (stepIndex < stepImages.length) {
                String imageName = stepImages[stepIndex];
                // Drops a four-character extension such as ".png" so the name matches a drawable
                // resource.
                String baseName = imageName.substring(0, imageName.length() - 4);
                String packageName = getPackageName();
                // getIdentifier returns 0 when no drawable has this name.
                int resourceId = this.getResources().getIdentifier(baseName, "drawable", packageName);
                // dontTransform stops Glide from scaling the bitmap to fit the view, because
                // sizing is done by the matrix in fitImageToView. The RESOURCE strategy caches the
                // decoded result on disk.
                Glide.with(this)
                        .load(resourceId)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontTransform()
                        .listener(new RequestListener<Drawable>() {
                            // Returning false lets Glide carry on with its normal failure
                            // handling. The image matrix is left as it was.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Fits the matrix first and then returns false, so Glide still puts
                            // the drawable into canvasImage itself.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                fitImageToView(resource);
                                return false;
                            }
                        })
                        .into(canvasImage);
            }
        }
    }


    /**
     * Registers every click listener. It reads prefs, savedAppName and the bound views, so
     * findViews calls it last, after all of them are set.
     */
    public void setupListeners() {
        // Skip link for the walkthrough: stores the done flag for the category being shown, so
        // that walkthrough does not start again, and hides the overlay. If no category is set, the
        // overlay stays.
        followLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeCategory.equals("tools")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("appName", "tattoo");
                    editor.commit();
                    savedAppName = "tattoo";
                } else if (activeCategory.equals("menus")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("menu", "menu");
                    editor.commit();
                    savedMenu = "menu";
                } else {
                    return;
                }
                // Reached only after one of the two flags has been written.
                overlayLayout.setVisibility(View.GONE);
            }
        });

        // Walks the tutorial overlay through the tool and menu buttons one by one.
        previewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click draws the next spotlight and advances toolStep. The sequence goes
                // rotate intro (1), then brush size from the rotate animation, 2 to 7 for the
                // tools, back to 1, then 8 to 12 for the menu options.
                switch (toolStep) {
                    // Closing click of either sequence: hides the overlay and resets the
                    // background swatch icon.
                    case 1:
                        overlayLayout.setVisibility(View.GONE);
                        backgroundSwatch.setBackgroundResource(R.drawable.swatch_clear);
                        toolStep = 2;
                        break;
                    case 2:
                        activeCategory = "tools";
                        statusText = getResources().getString(R.string.hint_eraser);
                        previewImage.setImageBitmap(captureSpotlight(eraseButton));
                        toolStep = 3;
                        break;
                    case 3:
                        activeCategory = "tools";
                        statusText = getResources().getString(R.string.hint_color);
                        previewImage.setImageBitmap(captureSpotlight(colorButton));
                        toolStep = 4;
                        break;
                    case 4:
                        activeCategory = "tools";
                        statusText = getResources().getString(R.string.hint_brush);
                        previewImage.setImageBitmap(captureSpotlight(brushButton));
                        toolStep = 5;
                        break;
                    case 5:
                        activeCategory = "tools";
                        statusText = getResources().getString(R.string.hint_move);
                        previewImage.setImageBitmap(captureSpotlight(moveModeButton));
                        toolStep = 6;
                        break;
                    case 6:
                        activeCategory = "tools";
                        statusText = getResources().getString(R.string.hint_zoom);
                        previewImage.setImageBitmap(captureSpotlight(zoomButton));
                        toolStep = 7;
                        break;
                    // Last tool step. Setting toolStep back to 1 makes the next click close the
                    // overlay, and storing "appName" stops the rotate button from starting the
                    // tools walkthrough again.
                    case 7:
                        activeCategory = "tools";
                        statusText = getResources().getString(R.string.hint_tools_toggle);
                        previewImage.setImageBitmap(captureSpotlight(toolsToggleLayout));
                        toolStep = 1;
                        hasChanges = true;
                        followLabel.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("appName", "tattoo");
                        editor.commit();
                        savedAppName = "tattoo";
                        break;
                    // This step is reached only because the toolsToggle animation sets toolStep to
                    // 8 when the menu walkthrough starts.
                    case 8:
                        activeCategory = "menus";
                        statusText = getResources().getString(R.string.hint_option_8);
                        previewImage.setImageBitmap(captureSpotlight(optionImage8));
                        toolStep = 9;
                        break;
                    case 9:
                        activeCategory = "menus";
                        statusText = getResources().getString(R.string.hint_option_9);
                        previewImage.setImageBitmap(captureSpotlight(optionImage9));
                        toolStep = 10;
                        break;
                    // Steps 10, 11 and 12 spotlight the same option view and change the swatch
                    // icon to show each of the three background modes that panelToggleLayout
                    // cycles through.
                    case 10:
                        activeCategory = "menus";
                        statusText = getResources().getString(R.string.hint_background_1);
                        backgroundSwatch.setBackgroundResource(R.drawable.swatch_clear);
                        previewImage.setImageBitmap(captureSpotlight(optionImage10));
                        toolStep = 11;
                        break;
                    case 11:
                        activeCategory = "menus";
                        statusText = getResources().getString(R.string.hint_background_2);
                        backgroundSwatch.setBackgroundResource(R.drawable.swatch_grid);
                        previewImage.setImageBitmap(captureSpotlight(optionImage10));
                        toolStep = 12;
                        break;
                    case 12:
                        activeCategory = "menus";
                        statusText = getResources().getString(R.string.hint_background_3);
                        backgroundSwatch.setBackgroundResource(R.drawable.swatch_upload);
                        previewImage.setImageBitmap(captureSpotlight(optionImage10));
                        // Same ending as step 7, for the menu sequence: toolStep returns to 1 and
                        // the "menu" flag is stored.
                        toolStep = 1;
                        followLabel.setVisibility(View.GONE);
                        SharedPreferences.Editor menuEditor = prefs.edit();
                        menuEditor.putString("menu", "menu");
                        menuEditor.commit();
                        savedMenu = "menu";
                        break;
                    default:
                        break;
                }
            }
        });

        // Closes the brush-size panel and the dimming layer that opened with it.
        closeMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                brushPanel.setVisibility(View.GONE);
                dimLayout.setVisibility(View.GONE);
            }
        });

        panelToggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycle trace: 0 becomes 1 (drawing only, upload icon), 1 becomes 2 and is then
                // replaced by -1 (image only, grid icon), and -1 becomes 0 (both layers, clear
                // icon).
                layerState = layerState + 1;
                if (layerState == 0) {
                    backgroundSwatch.setBackgroundResource(R.drawable.swatch_clear);
                    canvasImage.setVisibility(View.VISIBLE);
                    drawingView.setVisibility(View.VISIBLE);
                } else if (layerState == 1) {
                    backgroundSwatch.setBackgroundResource(R.drawable.swatch_upload);
                    canvasImage.setVisibility(View.GONE);
                    drawingView.setVisibility(View.VISIBLE);
                } else if (layerState == 2) {
                    backgroundSwatch.setBackgroundResource(R.drawable.swatch_grid);
                    drawingView.setVisibility(View.GONE);
                    canvasImage.setVisibility(View.VISIBLE);
                    // Storing -1 instead of 2 makes the next increment land on 0, which closes the
                    // cycle.
                    layerState = -1;
                }
            }
        });

        // Adds or removes this tutorial's favourite row depending on favoriteState, then flips the
        // icon and the state between 1 and 2.
        favoriteButton.setOnClickListener(new OnClickListener() {

            @SuppressLint("Range")
            @Override
            public void onClick(View v) {
                Log.d("CheckButtonB",""+panelOpenCount);
                    if (favoriteState == 1) {
                        // Each click opens a new helper, database and connection and closes them
                        // before returning. In this branch an IOException from createDatabase is
                        // rethrown as an Error, which stops the app.
                        dbHelper = new TattooDbHelper(Detail.this);
                        try {
                            dbHelper.createDatabase();
                        } catch (IOException e) {
                            throw new Error("Unable TO Create DataBase");
                        }
                        try {
                            dbHelper.openDatabase();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        database = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        // The step column stores the highest step index, which is the image count
                        // minus 1. The position column stores tutorialIndex, which LoadTattoosTask
                        // searches for.
                        values.put("title", HomeFragment.tutorials.get(tutorialIndex).getTitle());
                        values.put("step", HomeFragment.tutorials.get(tutorialIndex).getImages().length - 1);
                        values.put("main_img", HomeFragment.tutorials.get(tutorialIndex).getMainImage());
                        values.put("position", tutorialIndex);
                        database.insert("tattoo", null, values);
                        dbHelper.close();
                        favoriteButton.setImageResource(R.drawable.selected);
                        // Goes from 1 to 2, so the next click takes the delete branch.
                        favoriteState = favoriteState + 1;
                    } else {

                        // Unlike the insert branch, an IOException here is only printed.
                        dbHelper = new TattooDbHelper(Detail.this);
                        try {
                            dbHelper.createDatabase();
                        } catch (IOException io) {
                            io.printStackTrace();
                        }
                        try {
                            dbHelper.openDatabase();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        database = dbHelper.getWritableDatabase();

                        // The statement is built by string concatenation with tutorialIndex, an
                        // int taken from the intent.
                        cursor = database.rawQuery("Delete from tattoo where position='" + tutorialIndex + "';", null);
                        Log.e("delete1", "Delete from tattoo where position=" + tutorialIndex + " ;", null);

                        if (cursor.getCount() != 0) {
                            if (cursor.moveToFirst()) {
                                do {
                                    TattooRecord tattooRecord = new TattooRecord();
                                    String id = cursor.getString(cursor.getColumnIndex("id"));
                                    titleValue = cursor.getString(cursor.getColumnIndex("title"));
                                    stepValue = cursor.getString(cursor.getColumnIndex("step"));
                                    Log.d("viewdd",""+cursor.getColumnIndex("step"));

                                    positionValue = cursor.getString(cursor.getColumnIndex("position"));
                                    levelValue = cursor.getString(cursor.getColumnIndex("level"));
                                    mainImageValue = cursor.getString(cursor.getColumnIndex("main_img"));
                                    tattooRecord.setTitle(titleValue);
                                    tattooRecord.setStep(stepValue);
                                    tattooRecord.setPosition(positionValue);
                                    tattooRecord.setLevel(levelValue);
                                    tattooRecord.setMainImage(mainImageValue);

                                    tattooList.add(tattooRecord);
                                } while (cursor.moveToNext());
                            }
                        }
                        // The cursor, the database and then the helper are closed in that order.
                        cursor.close();
                        database.close();
                        dbHelper.close();

                        favoriteButton.setImageResource(R.drawable.unselected);
                        // Goes from 2 to 1, so the next click inserts again.
                        favoriteState = favoriteState - 1;
                    }
                }
        });


        // Opens or closes the side panel, including the undo and redo buttons, based on
        // panelOpenCount. Both paths finish by collapsing the tool panel.
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening path: turns the arrow to 180 degrees and expands the panel. When the
                // animation ends it may start the tools walkthrough.
                if (panelOpenCount == 1) {
                    v.animate()
                            .rotation(180)
                            .setDuration(500);
                    Animation animation = AnimationUtils.loadAnimation(Detail.this, R.anim.panel_expand);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sidePanel.layout(sidePanel.getLeft(), sidePanel.getTop(), sidePanel.getRight(), sidePanel.getBottom());

                            // An empty savedAppName means the tools walkthrough is not done, so
                            // the overlay opens on the brush-size button. Walkthrough steps 2 to 7
                            // follow from previewImage clicks.
                            if (savedAppName.equals("")) {
                                activeCategory = "tools";
                                statusText = getResources().getString(R.string.hint_brush_size);
                                followLabel.setVisibility(View.VISIBLE);
                                overlayLayout.setVisibility(View.VISIBLE);
                                previewImage.setImageBitmap(captureSpotlight(brushSizeButton));
                            } else {
                                overlayLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    sidePanel.startAnimation(animation);

                    animation = AnimationUtils.loadAnimation(Detail.this, R.anim.fade_out);
                    undoButton.startAnimation(animation);
                    undoButton.layout(undoButton.getLeft(), undoButton.getTop(), undoButton.getRight(), undoButton.getBottom());

                    animation = AnimationUtils.loadAnimation(Detail.this, R.anim.fade_out1);
                    redoButton.startAnimation(animation);
                    redoButton.layout(redoButton.getLeft(), redoButton.getTop(), redoButton.getRight(), redoButton.getBottom());
                    // The buttons are made visible right after their animations start, so the
                    // animations play on visible views.
                    undoButton.setVisibility(View.VISIBLE);
                    redoButton.setVisibility(View.VISIBLE);
                    sidePanel.setVisibility(View.VISIBLE);
                    panelOpenCount = panelOpenCount + 1;
                } else {
                    v.animate()
                            .rotation(0)
                            .setDuration(500);

                    Animation animation = AnimationUtils.loadAnimation(Detail.this, R.anim.panel_collapse);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            sidePanel.layout(0, 0, 0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    sidePanel.startAnimation(animation);

                    animation = AnimationUtils.loadAnimation(Detail.this, R.anim.fade_out3);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            undoButton.layout(0, 0, 0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    undoButton.startAnimation(animation);

                    animation = AnimationUtils.loadAnimation(Detail.this, R.anim.fade_out4);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            redoButton.layout(0, 0, 0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    redoButton.startAnimation(animation);
                    undoButton.setVisibility(View.GONE);
                    redoButton.setVisibility(View.GONE);
                    sidePanel.setVisibility(View.GONE);
                    // The brush-size panel is hidden too, so it is not left floating over a closed
                    // side panel.
                    brushPanel.setVisibility(View.GONE);
                    panelOpenCount = panelOpenCount - 1;

                    // Forces the tool-panel toggle back to 1 from any value. For example, 2 and 0
                    // both become 1, so the next toolsToggle click opens the panel.
                    if (leftPanelState == 2) {
                        leftPanelState = leftPanelState - 1;
                    } else {
                        leftPanelState = 1;
                    }
                }

                // Runs on both paths: collapses the tool panel whether it was open or not.
                Animation animation = AnimationUtils.loadAnimation(Detail.this, R.anim.panel_collapse);
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolPanel.layout(0, 0, 0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                toolPanel.startAnimation(animation);
                toolPanel.setVisibility(View.GONE);

                // The visibility was set to GONE just above, so the else branch runs and the
                // toggle arrow turns back to 0 degrees.
                if (toolPanel.getVisibility() == View.VISIBLE) {
                    toolPanel.setVisibility(View.VISIBLE);
                    toolsToggleLayout.animate().rotation(180).setDuration(500);
                } else {
                    toolPanel.setVisibility(View.GONE);
                    toolsToggleLayout.animate().rotation(0).setDuration(500);
                }
            }
        });

        // Opens or closes the brush-size panel with its dimming layer, sets the layer visibility
        // for the current layerState, and turns drawing on. In state 0 the drawing view's
        // visibility is not changed.
        brushSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerState == 0) {
                    if (brushPanel.getVisibility() != View.VISIBLE) {
                        dimLayout.setVisibility(View.VISIBLE);
                        brushPanel.setVisibility(View.VISIBLE);
                        brushPanel.bringToFront();
                    } else {
                        brushPanel.setVisibility(View.GONE);
                    }
                    drawingView.drawingEnabled = true;
                } else if (layerState == 1) {
                    if (brushPanel.getVisibility() == View.VISIBLE) {
                        brushPanel.setVisibility(View.GONE);
                    } else {
                        dimLayout.setVisibility(View.VISIBLE);
                        brushPanel.setVisibility(View.VISIBLE);
                        brushPanel.bringToFront();
                    }
                    drawingView.setVisibility(View.VISIBLE);
                    canvasImage.setVisibility(View.GONE);
                    drawingView.drawingEnabled = true;
                } else if (layerState == -1) {
                    if (brushPanel.getVisibility() == View.VISIBLE) {
                        brushPanel.setVisibility(View.GONE);
                    } else {
                        dimLayout.setVisibility(View.VISIBLE);
                        brushPanel.setVisibility(View.VISIBLE);
                        brushPanel.bringToFront();
                    }
                    canvasImage.setVisibility(View.VISIBLE);
                    drawingView.setVisibility(View.GONE);
                    drawingView.drawingEnabled = true;
                }
                // Registers a new listener on every click, which replaces the previous one.
                brushSlider.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        brushSlider.setLabel(String.valueOf(progress));
                        brushSizeDefault = progress;
                        brushSize = brushSizeDefault;
                        brushSizeValue = brushSize;
                        // Converts the slider value from dp to pixels for the round preview. For
                        // example, progress 10 at density 2.0 gives a 20 px square. The drawing
                        // view receives the dp value, not the pixel value.
                        int pxValue = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                brushSizeValue,
                                getResources().getDisplayMetrics()
                        );
                        brushPreview.getLayoutParams().height = pxValue;
                        brushPreview.getLayoutParams().width = pxValue;
                        brushPreview.requestLayout();
                        drawingView.setBrushSize(brushSizeValue);
                    }
                });
            }
        });

        // Tapping the dimming layer closes it and the brush-size panel together.
        dimLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dimLayout.setVisibility(View.GONE);
                brushPanel.setVisibility(View.GONE);
            }
        });

        // Hides the brush-size panel, sets visibility for the current layer, and turns eraser mode
        // on in every layer state, including -1 where the drawing view is hidden.
        eraseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerState == 0) {
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.VISIBLE);
                } else if (layerState == 1) {
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.VISIBLE);
                    canvasImage.setVisibility(View.GONE);
                } else if (layerState == -1) {
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.GONE);
                    canvasImage.setVisibility(View.VISIBLE);
                }
                drawingView.setEraser(true);
            }
        });

        // Turns the eraser off, sets visibility for the current layer, and opens the colour
        // picker. The picker reports through onColorSelected and onDialogDismissed.
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("adslog", "onClick: "+layerState);
                if (layerState == 0) {
                    drawingView.setEraser(false);
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.VISIBLE);
                } else if (layerState == 1) {
                    drawingView.setEraser(false);
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.VISIBLE);
                    canvasImage.setVisibility(View.GONE);
                } else if (layerState == -1) {
                    drawingView.setEraser(false);
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.GONE);
                    canvasImage.setVisibility(View.VISIBLE);
                }
                // paintColor is saved in onSaveInstanceState and passed in as the dialog's
                // starting colour.
                ColorPickerDialog dialog = new ColorPickerDialog(Detail.this, paintColor, true, Detail.this);
                // Keeps the dialog id so onSaveInstanceState can record that a picker is open.
                dialogId = dialog.show();
            }
        });

        // Switches to drag mode: drawing is turned off so touches are not taken as strokes,
        // touchMode becomes 1, and this activity becomes canvasImage's touch listener.
        moveModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                if (layerState == 0) {
                    // In state 0 the drawing view is hidden while the gesture runs. onTouch shows
                    // it again when the finger lifts.
                    drawingView.setVisibility(View.GONE);
                } else if (layerState == 1) {
                    drawingView.setVisibility(View.VISIBLE);
                    canvasImage.setVisibility(View.GONE);
                } else if (layerState == -1) {
                    drawingView.setVisibility(View.GONE);
                    canvasImage.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
                drawingView.drawingEnabled = false;
                brushPanel.setVisibility(View.GONE);
                touchMode = 1;
                canvasImage.setOnTouchListener(Detail.this);
            }
        });

        // Back to drawing: turns drawing on and the eraser off, and hides the brush-size panel.
        // Layer visibility follows layerState.
        brushButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerState == 0) {
                    drawingView.setVisibility(View.VISIBLE);
                } else if (layerState == 1) {
                    drawingView.setVisibility(View.VISIBLE);
                    canvasImage.setVisibility(View.GONE);
                } else if (layerState == -1) {
                    drawingView.setVisibility(View.GONE);
                    canvasImage.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
                brushPanel.setVisibility(View.GONE);
                drawingView.drawingEnabled = true;
                drawingView.setEraser(false);
            }
        });

        // Switches to pinch-zoom mode by setting touchMode to 2 and registering this activity as
        // canvasImage's touch listener. Drawing is not turned off here.
        zoomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerState == 0) {
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.GONE);
                } else if (layerState == 1) {
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.VISIBLE);
                    canvasImage.setVisibility(View.GONE);
                } else if (layerState == -1) {
                    brushPanel.setVisibility(View.GONE);
                    drawingView.setVisibility(View.GONE);
                    canvasImage.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
                touchMode = 2;
                canvasImage.setOnTouchListener(Detail.this);
            }
        });

        // Opens or closes the tool panel based on leftPanelState. The first opening, while
        // savedMenu is still empty, also starts the menu walkthrough.
        toolsToggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftPanelState == 1) {
                    Animation animation = AnimationUtils.loadAnimation(Detail.this, R.anim.panel_expand);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toolPanel.layout(toolPanel.getLeft(), toolPanel.getTop(), toolPanel.getRight(), toolPanel.getBottom());

                            // Starts the menu walkthrough at toolStep 8. The spotlight capture is
                            // posted 100 ms later, when the new panel layout has normally been
                            // applied.
                            if (savedMenu.equals("")) {
                                hasChanges = true;
                                activeCategory = "menus";
                                statusText = getResources().getString(R.string.hint_menu);
                                overlayLayout.setVisibility(View.VISIBLE);
                                followLabel.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                previewImage.setImageBitmap(captureSpotlight(menuPreviewImage));
                                            }
                                        }, 100);
                                toolStep = 8;
                            } else {
                                overlayLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    toolPanel.startAnimation(animation);
                    toolPanel.setVisibility(View.VISIBLE);
                    leftPanelState = leftPanelState + 1;
                } else {
                    Animation animation = AnimationUtils.loadAnimation(Detail.this, R.anim.panel_collapse);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toolPanel.layout(0, 0, 0, 0);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    toolPanel.startAnimation(animation);
                    toolPanel.setVisibility(View.GONE);
                    leftPanelState = leftPanelState - 1;
                }
                // Turns the toggle arrow to match the new visibility: 180 degrees when open and 0
                // when closed.
                if (toolPanel.getVisibility() == View.VISIBLE) {
                    toolPanel.setVisibility(View.VISIBLE);
                    v.animate().rotation(180).setDuration(500);
                } else {
                    toolPanel.setVisibility(View.GONE);
                    v.animate().rotation(0).setDuration(500);
                }
            }
        });

        // Undo and redo are handled by the drawing view's own history.
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingView.undo();
            }
        });

        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingView.redo();
            }
        });

        // Steps back when stepIndex is above 0. For example, step 3 of five images becomes 2 and
        // the counter shows "2/4". The counter is set after showStep because showStep resets it to
        // "0/N".
        prevStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorials.get(tutorialIndex).getImages().length > 0) {
                    if (stepIndex > 0) {
                        stepIndex--;
                        showStep(tutorialIndex, stepIndex);
                        counterText.setText(stepIndex  + "/" + (HomeFragment.tutorials.get(tutorialIndex).getImages().length - 1));
                    }
                }
            }
        });

        // Steps forward while stepIndex is below the last index. For example, with five images
        // step 3 becomes 4, and showStep then hides the next arrow.
        nextStepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorials.get(tutorialIndex).getImages().length > 0) {
                    if (stepIndex < tutorials.get(tutorialIndex).getImages().length - 1) {
                        stepIndex++;
                        showStep(tutorialIndex, stepIndex);
                        counterText.setText(stepIndex + "/" + (HomeFragment.tutorials.get(tutorialIndex).getImages().length - 1));
                    }
                }
            }
        });

        // Closes the tool panel from inside it and turns the toggle arrow back to 0 degrees. After
        // the usual open, leftPanelState goes from 2 to 1.
        collapseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(Detail.this, R.anim.panel_collapse);
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolPanel.layout(0, 0, 0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                toolPanel.startAnimation(animation);
                toolPanel.setVisibility(View.GONE);
                // The panel was set GONE just above, so the else branch runs.
                if (toolPanel.getVisibility() == View.VISIBLE) {
                    toolPanel.setVisibility(View.VISIBLE);
                    toolsToggleLayout.animate().rotation(180).setDuration(500);
                } else {
                    toolPanel.setVisibility(View.GONE);
                    toolsToggleLayout.animate().rotation(0).setDuration(500);
                }
                leftPanelState = leftPanelState - 1;
            }
        });

        // Asks for confirmation, then clears the drawing with startNew. Cancel leaves the drawing
        // unchanged.
        newDrawingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Detail.this);
                alertDialogBuilder.setTitle("New drawing");
                alertDialogBuilder
                        .setMessage("Start new drawing (you will lose the current drawing)?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        drawingView.startNew();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                alertDialogBuilder.show();
            }
        });

        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The write-storage permission is checked only up to API 32. From API 33 it is never
                // granted, so the dialog is shown with no permission check.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    // When the permission is missing, it is requested with code 0 and
                    // onRequestPermissionsResult clicks save again once it is granted.
                    if ((ContextCompat.checkSelfPermission(Detail.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED ) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Detail.this);
                        alertDialogBuilder.setTitle("Save drawing");
                        alertDialogBuilder
                                .setMessage("Save drawing to device Gallery?")
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The guide view is hidden during capture so it is
                                                // not in the image. The drawing cache uses a white
                                                // background so transparent areas come out white,
                                                // and createBitmap copies the cache before the view
                                                // is shown again.
                                                hideDuringCaptureView.setVisibility(View.GONE);
                                                canvasLayout.setDrawingCacheEnabled(true);
                                                canvasLayout.setDrawingCacheBackgroundColor(Color.WHITE);
                                                Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                                                // The toast reflects saveBitmapToGallery's boolean
                                                // result.
                                                Toast.makeText(Detail.this, saveBitmapToGallery(bitmap) ? "Saved Successfully" : "Save Failed", Toast.LENGTH_SHORT).show();
                                                hideDuringCaptureView.setVisibility(View.VISIBLE);
                                            }
                                        })
                                .setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        alertDialogBuilder.show();
                    } else {
                        ActivityCompat.requestPermissions(Detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Detail.this);
                    alertDialogBuilder.setTitle("Save drawing");
                    alertDialogBuilder
                            .setMessage("Save drawing to device Gallery?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            hideDuringCaptureView.setVisibility(View.GONE);
                                            canvasLayout.setDrawingCacheEnabled(true);
                                            canvasLayout.setDrawingCacheBackgroundColor(Color.WHITE);
                                            Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                                            Toast.makeText(Detail.this, saveBitmapToGallery(bitmap) ? "Saved Successfully" : "Save Failed", Toast.LENGTH_SHORT).show();
                                            hideDuringCaptureView.setVisibility(View.VISIBLE);
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    // Skips showing the dialog if the activity is already closing.
                    if (isFinishing())
                    {
                        return;
                    }
                    alertDialogBuilder.show();
                }
            }
        });

        // Both branches run the same steps: capture canvasLayout with the guide view hidden, write
        // cache/images/image.png, and send it with ACTION_SEND.
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri image;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The file sits in the app's own cache, so no media permission is needed.
                    try {
                        hideDuringCaptureView.setVisibility(View.GONE);
                        canvasLayout.setDrawingCacheEnabled(true);
                        canvasLayout.setDrawingCacheBackgroundColor(Color.WHITE);
                        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                        hideDuringCaptureView.setVisibility(View.VISIBLE);

                        File imagesFolder = new File(getCacheDir(), "images");
                        // Each share overwrites the same image.png, so only the latest capture
                        // stays in the cache.
                        imagesFolder.mkdirs();
                        FileOutputStream stream = new FileOutputStream(imagesFolder + "/image.png");
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        // The authority string has to match the FileProvider declared in the
                        // manifest, or getUriForFile throws.
                        image = FileProvider.getUriForFile(Detail.this, "com.synetra.drawingtutorials.fileProvider", new File(imagesFolder + "/image.png"));
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/png");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, image);
                        startActivity(Intent.createChooser(sharingIntent, "Share image using"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        hideDuringCaptureView.setVisibility(View.GONE);
                        canvasLayout.setDrawingCacheEnabled(true);
                        canvasLayout.setDrawingCacheBackgroundColor(Color.WHITE);
                        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                        hideDuringCaptureView.setVisibility(View.VISIBLE);

                        File imagesFolder = new File(getCacheDir(), "images");
                        imagesFolder.mkdirs();
                        FileOutputStream stream = new FileOutputStream(imagesFolder + "/image.png");
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.close();
                        image = FileProvider.getUriForFile(Detail.this, "com.synetra.drawingtutorials.fileProvider", new File(imagesFolder + "/image.png"));
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/png");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, image);
                        startActivity(Intent.createChooser(sharingIntent, "Share image using"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Dims the preview area and cuts a transparent circle over the given view.
    Bitmap captureSpotlight(View view) {
        // Returns null before previewImage has been laid out, when its size is still 0. That is
        // why the first captures are posted 100 ms after the layout changes.
        int originalWidth = previewImage.getWidth();
        int originalHeight = previewImage.getHeight();
        if (originalWidth < 1 || originalHeight < 1) {
            return null;
        }
        Bitmap spotlightBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        Canvas spotlightCanvas = new Canvas(spotlightBitmap);
        Paint maskPaint = new Paint();
        // Black with alpha 0x99 (153 of 255, about 60% opaque) dims everything outside the circle.
        maskPaint.setColor(Color.parseColor("#99000000"));
        spotlightCanvas.drawRect(new RectF(
                previewImage.getLeft(),
                previewImage.getTop(),
                previewImage.getRight(),
                previewImage.getBottom()), maskPaint);
        maskPaint.setColor(Color.TRANSPARENT);
        // With CLEAR, drawing the circle sets those pixels to fully transparent, which punches a
        // hole through the dimming.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int radius = view.getWidth() / 2;
        int[] viewPosition = new int[2];
        // The centre is taken from the target's position on screen. For example, an 80x80 button
        // at (40, 600) gives a centre of (80, 640) and a radius of 40. The hole lines up with the
        // button as far as the bitmap's origin matches the screen's.
        view.getLocationOnScreen(viewPosition);
        int centerX = viewPosition[0] + (view.getWidth() / 2);
        int centerY = viewPosition[1] + (view.getHeight() / 2);
        spotlightCanvas.drawCircle(centerX, centerY, radius, maskPaint);
        captionText.setText(statusText);
        return spotlightBitmap;
    }

    /**
     * Closes the activity directly with finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog id and colour are read before the content view is set so that the picker can
        // be reopened below.
        if (savedInstanceState != null) {
            dialogId = savedInstanceState.getInt("mDialogId");
            paintColor = savedInstanceState.getInt("mBackgroundColor");
        }
        setContentView(R.layout.activity_detail);
        RelativeLayout mAdViewContainer = findViewById(R.id.adViewContainer);

        // Attaches the banner into adViewContainer right after the content view is set.
        adsHelper = new AdsHelper();
        adsHelper.attachBanner(Detail.this, mAdViewContainer);

        // A saved id other than -1 means the picker was open before recreation, so it is shown
        // again with the saved colour.
        if (dialogId != -1) {
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, paintColor, true, this);
            dialogId = colorPickerDialog.show();
        }
        initState();
        // Must come before findViews, which calls showStep, and showStep reads tutorials.
        tutorials = HomeFragment.tutorials;
        findViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty if the request is interrupted. The only request is save's, which
        // goes on once the permission is granted.
        int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            // Runs the save handler again, which now sees the granted permission and shows the
            // save dialog.
            saveLayout.performClick();
        }
    }

    /**
     * Uses the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mDialogId", dialogId);
        savedInstanceState.putInt("mBackgroundColor", paintColor);
    }

    // touchMode 1 drags the image; touchMode 2 pinch-zooms it and rotates it with three fingers.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only canvasImage gets this listener, so the cast holds.
        ImageView view = (ImageView) v;
        // ImageView applies setImageMatrix only with the MATRIX scale type, so it is forced on
        // every touch.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setAdjustViewBounds(false);
        float scale;
        // With this mask, multi-touch down and up events from any pointer index fall into the
        // pointer cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(), event.getY());
                // Clearing the stored points turns rotation off until a second finger lands and
                // ACTION_POINTER_DOWN records them again.
                touchPoints = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture and clears touchMode, so further moves do
                // nothing until move or zoom is pressed again.
                touchMode = 0;
                touchPoints = null;
                // Shows the drawing view again in states 0 and 1, which undoes the hiding done by
                // the move and zoom buttons in state 0.
                if (layerState == 0 || layerState == 1) {
                    drawingView.setVisibility(View.VISIBLE);
                } else if (layerState == -1) {
                    drawingView.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Starts from the snapshot and applies the total offset since the finger went
                    // down. For example, down at (100, 100) and now at (130, 90) gives a
                    // translation of (30, -10).
                    drawMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    drawMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2) {
                    float newSpacing = spacingBetween(event);
                    // Distances of 10 px or less are ignored, which also covers the 0 returned by
                    // spacingBetween on error.
                    if (newSpacing > 10.0f) {
                        drawMatrix.set(savedMatrix);
                        // For example, a start distance of 100 and a current distance of 150 scale
                        // by 1.5 about the stored midpoint.
                        scale = newSpacing / startSpacing;
                        drawMatrix.postScale(scale, scale, midPointValue.x, midPointValue.y);
                    }
                    // Rotation only applies while exactly three pointers are down, and only after
                    // ACTION_POINTER_DOWN has stored the start angle.
                    if (touchPoints != null && event.getPointerCount() == 3) {
                        currentAngle = angleBetween(event);
                        float rotation = currentAngle - startAngle;
                        float[] matrixValues = new float[9];
                        drawMatrix.getValues(matrixValues);
                        float tx = matrixValues[2];
                        float ty = matrixValues[5];
                        float scaleX = matrixValues[0];
                        // The pivot is half the view size times the x scale, plus the translation.
                        // For example, a 1000x800 view with scaleX 0.5 and translation (100, 50)
                        // rotates about (350, 250). The y value also uses scaleX.
                        float centerX = (view.getWidth() / 2) * scaleX;
                        float centerY = (view.getHeight() / 2) * scaleX;
                        drawMatrix.postRotate(rotation, tx + centerX, ty + centerY);
                    }
                }
                // Applies the matrix and returns straight away for moves.
                view.setImageMatrix(drawMatrix);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Every pointer landing after the first, a third one included, takes a new
                // starting distance, snapshot and starting angle from pointers 0 and 1.
                startSpacing = spacingBetween(event);
                if (startSpacing > 10.0f) {
                    savedMatrix.set(drawMatrix);
                    midPoint(midPointValue, event);
                }
                // Storing the two-finger coordinates makes touchPoints non-null, which allows
                // rotation in ACTION_MOVE.
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startAngle = angleBetween(event);
                break;
        }
        view.setImageMatrix(drawMatrix);
        return true;
    }

    /**
     * Binds all views, then runs the startup steps in order: fonts, tutorial index, favourite
     * lookup, walkthrough start, first step and listeners.
     */
    public void findViews() {
        followLabel = findViewById(R.id.label_follow);
        captionText = findViewById(R.id.label_caption);
        titleText = findViewById(R.id.label_title);
        headerText = findViewById(R.id.label_options);
        hintText = findViewById(R.id.label_hint);
        tipText = findViewById(R.id.label_tip);
        noteText = findViewById(R.id.label_note);
        stepLabel = findViewById(R.id.label_step);
        counterText = findViewById(R.id.label_counter);
        footerText = findViewById(R.id.label_pagination);
        favoriteButton = findViewById(R.id.btn_favorite);
        rotateButton = findViewById(R.id.btn_rotate);
        brushSizeButton = findViewById(R.id.btn_brush_size);
        eraseButton = findViewById(R.id.btn_erase);
        colorButton = findViewById(R.id.btn_color);
        brushButton = findViewById(R.id.btn_brush);
        moveModeButton = findViewById(R.id.btn_move_mode);
        zoomButton = findViewById(R.id.btn_zoom);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        prevStepButton = findViewById(R.id.btn_previous);
        nextStepButton = findViewById(R.id.btn_next);
        hideDuringCaptureView = findViewById(R.id.box_guide);
        canvasImage = findViewById(R.id.img_canvas);
        brushPreview = findViewById(R.id.img_brush_preview);
        backgroundSwatch = findViewById(R.id.img_swatch);
        closeMenuButton = findViewById(R.id.btn_close);
        previewImage = findViewById(R.id.img_preview);
        menuPreviewImage = findViewById(R.id.img_preview_main);
        optionImage8 = findViewById(R.id.img_option_8);
        optionImage9 = findViewById(R.id.img_option_9);
        optionImage10 = findViewById(R.id.img_option_10);
        toolsToggleLayout = findViewById(R.id.layout_tools_toggle);
        collapseLayout = findViewById(R.id.btn_collapse);
        unusedLayout = findViewById(R.id.layout_figure);
        newDrawingLayout = findViewById(R.id.btn_new);
        saveLayout = findViewById(R.id.btn_save);
        shareLayout = findViewById(R.id.btn_share);
        canvasLayout = findViewById(R.id.layout_viewport);
        brushPanel = findViewById(R.id.layout_menu);
        dimLayout = findViewById(R.id.overlay);
        panelToggleLayout = findViewById(R.id.btn_change);
        overlayLayout = findViewById(R.id.spotlight_container);
        toolPanel = findViewById(R.id.layout_tools);
        sidePanel = findViewById(R.id.layout_buttons);
        drawingView = findViewById(R.id.drawing);
        brushSlider = findViewById(R.id.seek_brush_size);
        backgroundSwatch.setBackgroundResource(R.drawable.swatch_clear);
        // Both typefaces are loaded from the app's assets folder.
        primaryFont = Typeface.createFromAsset(getAssets(), "font/PatuaOne-Regular.otf");
        secondaryFont = Typeface.createFromAsset(getAssets(), "font/Georgia.ttf");
        followLabel.setTypeface(primaryFont);
        captionText.setTypeface(primaryFont);
        titleText.setTypeface(secondaryFont);
        headerText.setTypeface(primaryFont);
        hintText.setTypeface(primaryFont);
        tipText.setTypeface(primaryFont);
        noteText.setTypeface(primaryFont);
        stepLabel.setTypeface(primaryFont);
        counterText.setTypeface(primaryFont);
        footerText.setTypeface(primaryFont);
        // A missing extra means index 0. That index selects the tutorial, the favourite key and
        // the images. It is read before the task below runs.
        tutorialIndex = getIntent().getIntExtra("EXTRA_position", 0);
        // Created before the task starts, because doInBackground clears and fills this list.
        tattooList = new ArrayList<TattooRecord>();
        new LoadTattoosTask().execute(new String[0]);

        SpannableString spannable = new SpannableString(getResources().getString(R.string.follow_label));
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        followLabel.setText(spannable);
        followLabel.setVisibility(View.GONE);
        prefs = getSharedPreferences("Follow", MODE_PRIVATE);
        savedAppName = prefs.getString("appName", "");
        savedMenu = prefs.getString("menu", "");
        // The walkthrough opens on the rotate button only when neither flag is stored. If either
        // one has been saved, the overlay starts hidden.
        if (savedAppName.equals("") && savedMenu.equals("")) {
            overlayLayout.setVisibility(View.VISIBLE);
            statusText = getResources().getString(R.string.hint_rotate);
            // Posted 100 ms later because views have not been laid out during onCreate, and
            // captureSpotlight returns null at size 0.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            previewImage.setImageBitmap(captureSpotlight(rotateButton));
                        }
                    }, 100);
        } else {
            overlayLayout.setVisibility(View.GONE);
        }
        // Shows step 0, matching stepIndex's default of 0.
        showStep(tutorialIndex, 0);
        // Registered last, because the listeners use prefs and the saved flags read above.
        setupListeners();
    }

    /**
     * Resetting to -1 stops a later recreation from reopening the picker.
     */
    @Override
    public void onDialogDismissed() {
        dialogId = -1;
    }

    public boolean saveBitmapToGallery(Bitmap bitmap) {
        // The file goes to a folder named after the app at the external storage root. It returns
        // false when the file could not be written, so the caller's toast can tell.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        try {
            File myDir = new File(root);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // A random UUID gives each save a new file name, so earlier saves stay in place.
            String uid = UUID.randomUUID().toString();
            String pathName = "Editor" + uid + ".png";
            File file = new File(myDir, pathName);
            String absolutePath = file.getAbsolutePath();
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            scanMediaFile(absolutePath);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Favourite rows for this tutorial. LoadTattoosTask fills it, and onPostExecute tests whether
     * it is empty.
     */
    ArrayList<TattooRecord> tattooList;

    SQLiteDatabase database;
    Cursor cursor = null;
    TattooDbHelper dbHelper;
    private AdsHelper adsHelper;
    String titleValue, stepValue, positionValue, levelValue, mainImageValue;

    /**
     * Keeps the colour for the picker's next start and for saved state, and passes it to
     * DrawinggView through a call on the class, not on drawingView.
     */
    @Override
    public void onColorSelected(int color) {
        paintColor = color;
        DrawinggView.setPaintColor(color);
    }

    /**
     * Looks up the favourite row for tutorialIndex off the main thread. onPostExecute, which runs
     * on the main thread, then sets the icon and favoriteState.
     */
    private class LoadTattoosTask extends AsyncTask<String, Integer, Integer> {
        @SuppressLint("Range")
        @Override
        protected Integer doInBackground(String... arg0) {
            // Runs on a background thread, with its own helper, database and cursor, so the
            // favourite click handler cannot close them under it.
            tattooList.clear();
            TattooDbHelper dbHelper = new TattooDbHelper(Detail.this);
            try {
                dbHelper.createDatabase();
            } catch (IOException io) {
                io.printStackTrace();
            }
            try {
                dbHelper.openDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            try {
                // The position is compared as a quoted value built from tutorialIndex.
                Cursor cursor = database.rawQuery("select * from tattoo where position='" + tutorialIndex +"';", null);
                Log.d("SIZWA",""+cursor.getCount());
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            TattooRecord tattooRecord = new TattooRecord();
                            String id = cursor.getString(cursor.getColumnIndex("id"));
                            titleValue = cursor.getString(cursor.getColumnIndex("title"));
                            stepValue = cursor.getString(cursor.getColumnIndex("step"));
                            Log.d("viewdd",""+cursor.getColumnIndex("step"));
                            positionValue = cursor.getString(cursor.getColumnIndex("position"));
                            levelValue = cursor.getString(cursor.getColumnIndex("level"));
                            mainImageValue = cursor.getString(cursor.getColumnIndex("main_img"));
                            tattooRecord.setTitle(titleValue);
                            tattooRecord.setStep(stepValue);
                            tattooRecord.setPosition(positionValue);
                            tattooRecord.setLevel(levelValue);
                            tattooRecord.setMainImage(mainImageValue);
                            tattooList.add(tattooRecord);
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
                database.close();
                dbHelper.close();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // No matching row means not a favourite (state 1, empty icon). At least one row means
            // a favourite (state 2, filled icon).
            if (tattooList.size() == 0) {
                favoriteButton.setImageResource(R.drawable.unselected);
                favoriteState = 1;
                Log.d("CheckB",""+panelOpenCount);

            } else {
                favoriteButton.setImageResource(R.drawable.selected);
                favoriteState = 2;
                Log.d("CheckB",""+panelOpenCount);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
