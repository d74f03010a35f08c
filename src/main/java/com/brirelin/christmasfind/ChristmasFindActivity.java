/*
 * Runs a hidden-object round: it loads a level's background into a pan-and-zoom image view and
 * matches taps against circular zones of the items not yet found. startLevel clears the old marks
 * and starts the image load. onLoadingComplete then builds a fresh PhotoViewAttacher and enables
 * the buttons, and the attacher's matrix listener calls alignMarks so marks follow every zoom or
 * pan. A tap goes through onPhotoTap to findClickedItem; a hit records the item, adds a mark and
 * refreshes the checkmarks, while quick repeated misses raise a hint prompt. RestoreHandler,
 * driven by postMessage(1), rebuilds found items and their marks from saved level data, and the
 * shared marks list is only touched while holding its own lock.
 */
package com.brirelin.christmasfind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirelin.christmasfind.levelpack.storage.Level;
import com.brirelin.christmasfind.levelpack.storage.LevelItem;
import com.brirelin.christmasfind.levelpack.storage.LevelItemZone;
import com.brirelin.christmasfind.levelpack.storage.LevelSD;
import com.brirelin.template.ftclike.FTCGameLikeActivity;
import com.brirelin.template.levelpack.storage.Round;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ChristmasFindActivity extends FTCGameLikeActivity<Level, LevelSD> implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener
{
    /**
     * Created in createGameView, so postMessage depends on that having run first.
     */
    private RestoreHandler handler;
    private SceneView sceneController;
    private TextView statusText;
    private ImageView hintView;
    /**
     * Pixel size of the scaled hint bitmap, halved to centre the hint on an item.
     */
    private int hintWidth;
    private int hintHeight;
    private ImageView areaView;
    private ImageView zone1;
    private ImageView zone2;
    private ImageView zone3;
    private Button nextButton;
    private ImageButton helpButton;
    private ImageButton zoomButton;
    private ImageButton areaButton;
    PhotoViewAttacher attacher;
    /**
     * Together with lastWrongClickTime, counts misses that come within three seconds of each
     * other.
     */
    int wrongClickCount = 0;
    long lastWrongClickTime = 0;
    /**
     * One lazily filled slot per mark type 0 to 3. A slot is written only on its first use, so it
     * keeps the size from the scaleX and scaleY of that call.
     */
    private Bitmap[] markBitmaps = new Bitmap[4];
    /**
     * Each found item paired with the view that marks it. Every read and write here is done inside
     * synchronized(marks).
     */
    private List<Pair<LevelItem, View>> marks = new ArrayList<>();
	boolean zoomed = false;
	
	  @Override
    public int getSceneWidth()
    {
        // Scene coordinates run 0 to 480 across and 0 to 640 down; item and zone positions use
        // these units, and tap fractions are multiplied by them.
        return 480;
    }
	@Override
    public int getSceneHeight()
    {
        return 640;
    }

    @Override
    protected void createGameView(ViewGroup root)
    {
        rootView = getLayoutInflater().inflate(R.layout.game, null);
        handler = new RestoreHandler();
        nextButton = rootView.findViewById(R.id.bttn_next);
        helpButton = rootView.findViewById(R.id.bttn_help);
        areaButton = rootView.findViewById(R.id.bttn_area);
        zoomButton = rootView.findViewById(R.id.bttn_zoom);
        nextButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        // All four buttons stay disabled until onLoadingComplete, so none can act on a scene that
        // has no attacher yet.
        helpButton.setEnabled(false);
        nextButton.setEnabled(false);
        areaButton.setEnabled(false);
        zoomButton.setEnabled(false);
        zone1 = rootView.findViewById(R.id.zone_1);
        zone2 = rootView.findViewById(R.id.zone_2);
        zone3 = rootView.findViewById(R.id.zone_3);
        rootView.findViewById(R.id.item_tree).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getContext(), getString(R.string.item_name_tree), Toast.LENGTH_LONG).show();
            }
        });
        rootView.findViewById(R.id.item_snow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getContext(), getString(R.string.item_name_snow), Toast.LENGTH_LONG).show();
            }
        });
        rootView.findViewById(R.id.item_santa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getContext(), getString(R.string.item_name_santa), Toast.LENGTH_LONG).show();
            }
        });
        imageLoader.displayImage("assets://zone_1.png", zone1, displayOptions);
        imageLoader.displayImage("assets://zone_2.png", zone2, displayOptions);
        imageLoader.displayImage("assets://zone_3.png", zone3, displayOptions);
        // The zone overlays get their images here but stay hidden until the scene loop shows one.
        hideZones();
        statusText = rootView.findViewById(R.id.change_status_txt);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Loading is asynchronous, so the listener below sets the loaded flags only when the
        // matching sample finishes.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if(sampleId == wrongSoundId)
                    wrongSoundLoaded = true;

                if(sampleId == bonusSoundId)
                    bonusSoundLoaded = true;

            }
        });
        wrongSoundId = soundPool.load(this, R.raw.wrong, 1);
        bonusSoundId = soundPool.load(this, R.raw.bonus, 1);
        ImageView image = rootView.findViewById(R.id.image_bg);
        sceneController = new SceneView(image);
        // The scene loop starts here, before any level image exists; startLevel later reuses the
        // same loop.
        sceneController.startLoop(this);
        root.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    public PhotoViewAttacher getAttacher()
    {
        return attacher;
    }

    /**
     * Called once per loaded background. It ties zoom, pan and tap handling to the image and
     * limits the zoom to between 1.0 and 2.0.
     */
    private void setupAttacher(ImageView imageView)
    {
        // The previous level's attacher lets go of the view before the new one takes it.
        if(attacher != null)
            attacher.cleanup();
        attacher = new PhotoViewAttacher(imageView);
        attacher.setOnPhotoTapListener(this);
        // FIT_XY stretches the image to the view, so the display rect at scale 1 sets the
        // scene-to-screen ratio taken below.
        attacher.setScaleType(ImageView.ScaleType.FIT_XY);
        attacher.setMinimumScale(1.0F);
        attacher.setMediumScale(1.5F);
        // The medium and maximum scales match the 1.5 and 2.0 steps that the zoom button uses.
        attacher.setMaximumScale(2.0F);
        attacher.setOnViewTapListener(this);
        attacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener()
        {
            @Override
            public void onMatrixChanged(RectF rect)
            {
                // The ratio is taken only while scaleX is 0, so it reflects the first display rect
                // seen; later zoom goes into the attacher's scale instead. For example, a rect 960
                // wide gives scaleX = 960 / 480 = 2.0.
                if(scaleX == 0.0F)
                {
                    scaleX = rect.width() / getSceneWidth();
                    scaleY = rect.height() / getSceneHeight();
                }
                alignMarks();
            }

        });
    }

    /**
     * Places every mark over its item for the current zoom and pan. Scene x times scaleX gives the
     * screen position at scale 1, half the mark is taken off to centre it, the result is
     * multiplied by the zoom, and the pan offset is added. Example: x = 100, scaleX = 2, markW =
     * 40, scale = 1.5, left = -50 gives (200 - 20) * 1.5 - 50 = 220.
     */
    public void alignMarks()
    {
        if(attacher == null)
        {
            // Before the first background has loaded there is no attacher, so the marks keep their
            // current layout.
            Log.e("cf varrav:", "!!!alignMarks mAttacher == null");
            return;
        }
        RectF displayRect = attacher.getDisplayRect();
        float scale = attacher.getScale();
        if(displayRect != null)
        {
            synchronized(marks)
            {
                for(Pair<LevelItem, View> pair : marks)
                {
                    if(pair != null)
                    {
                        LevelItem item = pair.first;
                        ImageView markView = (ImageView)pair.second;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)markView.getLayoutParams();
                        int markW = markView.getDrawable().getIntrinsicWidth();
                        int markH = markView.getDrawable().getIntrinsicHeight();
                        layoutParams.width = (int)(markW * scale);
                        layoutParams.height = (int)(markH * scale);
                        // markW / 2 is integer division, so an odd width such as 41 is offset by
                        // 20.
                        layoutParams.leftMargin = (int)((item.getX() * scaleX - (float)(markW / 2)) * scale + displayRect.left);
                        layoutParams.topMargin = (int)((item.getY() * scaleY - (float)(markH / 2)) * scale + displayRect.top);
                        Matrix matrix = markView.getImageMatrix();
                        RectF markRectNew = new RectF(0.0F, 0.0F, markW * scale, markH * scale);
                        // The view uses MATRIX scale type, so the bitmap is redrawn at the zoomed
                        // size here; CENTER keeps its aspect ratio.
                        matrix.setRectToRect(new RectF(0.0F, 0.0F, markW, markH), markRectNew, Matrix.ScaleToFit.CENTER);
                        markView.setImageMatrix(matrix);
                    }
                }

            }
            ((ViewGroup)sceneController.getImageView().getParent()).requestLayout();
            ((ViewGroup)sceneController.getImageView().getParent()).invalidate();
        }
    }

    /**
     * Built lazily on the first help press. Its size follows the average of scaleX and scaleY, and
     * it goes into the scene image's parent so its margins share the marks' coordinate space.
     */
    public void createHintView(ImageView imageView)
    {
        hintView = new ImageView(this);
        float s = (scaleY + scaleX) / 2.0F;
        RelativeLayout.LayoutParams markImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hintView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap markBitmap = loadScaledBitmap(R.drawable.hint_area, s, s);
        hintWidth = markBitmap.getWidth();
        hintHeight = markBitmap.getHeight();
        hintView.setImageBitmap(markBitmap);
        ((ViewGroup)imageView.getParent()).addView(hintView, markImageParams);
    }

    public void setHintVisibility(int visibility)
    {
        // Skips the update when the hint has not been created yet or already has the requested
        // visibility.
        if(hintView != null && hintView.getVisibility() != visibility)
        {
            hintView.setVisibility(visibility);
            hintView.invalidate();
        }
    }

    // Bitmaps are cached per mark type
    private Bitmap getMarkBitmap(int markType, float scaleX, float scaleY)
    {
        // A type outside 0 to 3 is logged and drawn as type 0. The cache is keyed by type only, so
        // the scale arguments matter only on the first load of each type.
        int markDrawable = R.drawable.item_1;
        if(markType < 0 || markType > markBitmaps.length - 1)
        {
            Log.e("cf varrav:", "bad markType in getMarkBitmap markType: " + markType);
            markType = 0;
        }
        Bitmap markBitmap;
        if(markBitmaps[markType] != null)
        {
            markBitmap = markBitmaps[markType];
        } else
        {
            switch(markType)
            {
            default:
                Log.e("cf varrav:", "unknown markType in getMarkBitmap markType: " + markType);
                break;

            case 0:
                break;

            case 1:
                markDrawable = R.drawable.item_2;
                break;

            case 2:
                markDrawable = R.drawable.item_3;
                break;

            case 3:
                markDrawable = R.drawable.item_4;
                break;
            }
            markBitmaps[markType] = loadScaledBitmap(markDrawable, scaleX, scaleY);
            markBitmap = markBitmaps[markType];
        }
        return markBitmap;
    }

    /**
     * The mark is added with no margins and only gets its position from a later alignMarks call. A
     * null bitmap is logged and nothing is added.
     */
    private void addMark(ViewGroup sceneView, LevelItem item)
    {
        Bitmap markIcon = getMarkBitmap(item.getMarkType(), scaleX, scaleY);
        if(markIcon != null)
        {
            RelativeLayout.LayoutParams markImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ImageView markView = new ImageView(this);
            markView.setScaleType(ImageView.ScaleType.MATRIX);
            markView.setImageBitmap(markIcon);
            sceneView.addView(markView, markImageParams);
            synchronized(marks)
            {
                marks.add(new Pair<>(item, markView));
            }
        } else
        {
            Log.e("cf varrav:", "while addMark markIcon== null  " + item);
        }
    }

    /**
     * Among the zones of unfound items that contain the tap, it picks the item whose zone centre
     * is nearest. Example: zone A at (100,100) with r 30 and zone B at (130,100) with r 30; a tap
     * at (110,100) lies in both, 10 from A and 20 from B, so A's item wins. On a tie the first one
     * found is kept, because the test is a strict less-than.
     */
    private LevelItem findClickedItem(Level level, ClickInfo clickInfo)
    {
        LevelItem clickedItem = null;
        try
        {
            Log.d("cf varrav:", "checkClick clickInfo:" + clickInfo);
            float minDistance = Float.MAX_VALUE;
            for(LevelItem item : level.getItems())
            {
                if(!item.isFound())
                {
                    for(LevelItemZone zone : item.getZones())
                    {
                        if(isInZone(clickInfo, zone))
                        {
                            float newDistance = distanceToZone(clickInfo, zone);
                            if(newDistance < minDistance)
                            {
                                minDistance = newDistance;
                                clickedItem = item;
                            }
                        }
                    }

                }
            }

        }
        catch(Exception e)
        {
            clickedItem = null;
            Log.e("cf varrav:", "pixel is out of image clickInfo:" + clickInfo + " e: " + e);
        }
        return clickedItem;
    }

    private static boolean isInZone(ClickInfo clickInfo, LevelItemZone zone)
    {
        // The edge counts as inside: a tap exactly r away from the centre hits.
        return distanceToZone(clickInfo, zone) <= zone.getR();
    }

    private static float distanceToZone(ClickInfo clickInfo, LevelItemZone zone)
    {
        float zoneX = zone.getX();
        float zoneY = zone.getY();
        // Plain Euclidean distance in scene units; the tap coordinates are already whole numbers
        // at this point.
        return (float)Math.sqrt((clickInfo.x - zoneX) * (clickInfo.x - zoneX) + (clickInfo.y - zoneY) * (clickInfo.y - zoneY));
    }

    /**
     * Resets everything for a new level: it removes the old mark views, hides the image, disables
     * the buttons, and then starts the background load that ends in onLoadingComplete. Cached mark
     * bitmaps are kept from level to level.
     */
    @Override
    protected void startLevel(final int levelIndex, final Round<Level, LevelSD> round, boolean playAd)
    {
        loadedCount = 0;
		zoomed = false;
        final ViewGroup sceneView = (ViewGroup)sceneController.getImageView().getParent();
        synchronized(marks)
        {
            for(Pair<LevelItem, View> pair : marks)
            {
                if(pair != null)
                    sceneView.removeView(pair.second);
            }

            marks.clear();
        }
        sceneController.getImageView().setVisibility(View.INVISIBLE);
        helpButton.setEnabled(false);
        nextButton.setEnabled(false);
        areaButton.setEnabled(false);
        zoomButton.setEnabled(false);
		String levelPath = getLevelPack().getLevelsDir();
		String url;
		if(!round.isExternal())
		{
			url = "assets://"+(levelPath == null? "" : levelPath+"/")+round.getLevel().getBg();
		}
		else
		{
			// External packs read the background from their own folder on disk.
			url = "file://"+round.getLevelPackDir().getPath()+File.separator+round.getLevel().getBg();
		}

        if(!playAd)
            sceneController.getLoop().reloadLoading();
        // Passing this as the listener is what makes the finished load call onLoadingComplete.
        imageLoader.displayImage(url, sceneController.getImageView(), displayOptions, this);
        showAuthor(round.getLevel().getAuthor(), round.getLevel().getAuthorLink());
    }


	@Override
	  public boolean isZoomed()
    {
		return zoomed;
	}
	


    public void postMessage(int what)
    {
        // RestoreHandler acts only on what == 1; any other value is ignored.
        Message msg = handler.obtainMessage(what);
        handler.sendMessage(msg);
    }

    public void onStart()
    {
        Log.d("cf varrav:", "CFActivity onStart");
        super.onStart();
    }

    /**
     * sceneController is only set by createGameView, so each lifecycle method checks it for null
     * before passing the event on.
     */
    public void onResume()
    {
        super.onResume();
        if(sceneController != null)
            sceneController.reset();
    }

    public void onPause()
    {
        super.onPause();
        if(sceneController != null)
            sceneController.setActive(false);
    }

    public void onRestart()
    {
        super.onRestart();
        if(sceneController != null)
            sceneController.resume();
    }

    public void onStop()
    {
        super.onStop();
        if(sceneController != null)
            sceneController.pause();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Each help-style button picks a random unfound item by shuffling a fresh list, so repeated
     * presses can choose the same item again.
     */
    public void onClick(View v)
    {
        int viewId = v.getId();
        if(viewId == R.id.bttn_next)
        {
            // Skipping clears any hint, zone overlay and both loop overlays once the skip goes
            // ahead.
            showSkipDialog(getLevelPack().getSkipLevelCost(), getString(R.string.postpone_level), "Skip Level", new Runnable()
            {

                public void run()
                {
                    hideHint();
                    hideZones();
                    sceneController.getLoop().hideFirst();
                    sceneController.getLoop().hideSecond();
                }

            });
        } else
        if(viewId == R.id.bttn_help)
        {
            // If the hint view still cannot be created, or every item is found, no dialog is
            // shown.
            if(hintView == null)
                createHintView(sceneController.getImageView());
            List<LevelItem> notFoundItems = new ArrayList<>();
            for(LevelItem item : getRound().getLevel().getItems())
            {
                if(!item.isFound())
                    notFoundItems.add(item);
            }

            if(!notFoundItems.isEmpty() && hintView != null)
            {
                Collections.shuffle(notFoundItems);
                final LevelItem target = notFoundItems.get(0);
                showDialog(getLevelPack().getShowItemCost(), getString(R.string.show_item), "Show Area", new Runnable()
                {
                    public void run()
                    {
                        // The hint's margins use scaleX and scaleY with no zoom or pan offset, so
                        // the zoom goes back to 1.0 before it is placed.
                        if(attacher.getScale() > 1.0F)
                            attacher.setScale(1.0F, true);
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)hintView.getLayoutParams();
                        // Centres the hint on the item; for example, x = 100, scaleX = 2 and
                        // hintWidth = 60 give a left margin of 170.
                        imageParams.leftMargin = (int)(target.getX() * scaleX) - hintWidth / 2;
                        imageParams.topMargin = (int)(target.getY() * scaleY) - hintHeight / 2;
                        hintView.setLayoutParams(imageParams);
                        sceneController.getLoop().showFirst();
                    }

                });
							
            }
			
        } else
        if(viewId == R.id.bttn_area)
        {
            // Cleared first so that a press with no unfound item, or one whose zone number is not
            // 1 to 3, shows no dialog.
            areaView = null;
            List<LevelItem> notFoundItems = new ArrayList<>();
            for(LevelItem item : getRound().getLevel().getItems())
            {
                if(!item.isFound())
                    notFoundItems.add(item);
            }

            if(!notFoundItems.isEmpty())
            {
                Collections.shuffle(notFoundItems);
                areaView = getItemZoneView(notFoundItems.get(0));
            }
            if(areaView != null)
                showDialog(10, getString(R.string.show_area), "Show Area", new Runnable()
                {
                    public void run()
                    {
                        if(attacher.getScale() > 1.0F)
                            attacher.setScale(1.0F, true);
                        sceneController.getLoop().showSecond();
                    }

                });
        } else
        if(viewId == R.id.bttn_zoom)
        {
		
            // The first press goes through a zero-cost dialog. zoomed stays true until startLevel
            // resets it, and later presses skip the dialog and pass 1.5 or 2.0 depending on getScale().
            if(!zoomed)
 			
                showDialog(0, getString(R.string.zoom_scene), "Zoom", new Runnable()
                {
                    public void run()
                    {
					zoomed = true;
                        attacher.setScale(1.5F, true);
                        
                    }

                });
            else
            if(attacher.getScale() < 1.5F)
                attacher.setScale(1.5F, true);
            else
                attacher.setScale(2.0F, true);
        }
    }

    /**
     * Maps zone numbers 1, 2 and 3 to their overlay views; any other number gives null.
     */
    public ImageView getItemZoneView(LevelItem item)
    {
        switch(item.getZone())
        {
        case 1:
            return getZone1();

        case 2:
            return getZone2();

        case 3:
            return getZone3();
        }
        return null;
    }

    public ImageView getZone1()
    {
        return zone1;
    }

    public ImageView getZone2()
    {
        return zone2;
    }

    public ImageView getZone3()
    {
        return zone3;
    }

    public void hideZones()
    {
        zone1.setVisibility(View.INVISIBLE);
        zone2.setVisibility(View.INVISIBLE);
        zone3.setVisibility(View.INVISIBLE);
    }



    public ImageView getHintView()
    {
        return hintView;
    }

    public ImageView getAreaView()
    {
        return areaView;
    }

    @Override
    public void closeGame()
    {
        // The scene loop is stopped before the activity finishes.
        if(sceneController != null)
            sceneController.stop();
        finish();
    }

    @Override
    public float getFactor()
    {
        return 3F;
    }



    public void hideHint()
    {
        setHintVisibility(View.INVISIBLE);
    }

    /**
     * Counts finished image loads; the first one for a level opens play. The attacher is built
     * only now, once the image is in place, so the first display rect it reports belongs to the
     * loaded background.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        loadedCount++;
        if(loadedCount >= 1)
        {
            // A new attacher is created on every level load, and the old one cleaned up.
            setupAttacher(sceneController.getImageView());
            sceneController.getImageView().setVisibility(View.VISIBLE);
            helpButton.setEnabled(true);
            nextButton.setEnabled(true);
            zoomButton.setEnabled(true);
            areaButton.setEnabled(true);
        }
    }

    /**
     * Each check view is shown only when its item is found. An item whose type has no check view
     * is logged and skipped.
     */
    public void updateCheckmarks()
    {
        Level level = getRound().getLevel();
        for(LevelItem item : level.getItems())
        {
            ImageView checkView = getCheckView(item);
            if(checkView == null)
            {
                Log.e("cf varrav:", "bad item type: " + item);
                continue;
            }
            if(item.isFound())
                checkView.setVisibility(View.VISIBLE);
            else
                checkView.setVisibility(View.INVISIBLE);
        }

    }

    private ImageView getCheckView(LevelItem item)
    {
        // Type names are matched without regard to case; any type other than these three gives
        // null.
        return "tree".equalsIgnoreCase(item.getType()) ? findViewById(R.id.check_tree) : ("snow".equalsIgnoreCase(item.getType()) ? findViewById(R.id.check_snow) : ("santa".equalsIgnoreCase(item.getType()) ? findViewById(R.id.check_santa) : null));
    }

    @Override
    public void onViewTap(View view, float x, float y)
    {
        // View taps go into the same handling as photo taps, with the coordinates passed on
        // unchanged.
        onPhotoTap(view, x, y);
    }

    @Override
    public void onPhotoTap(View view, float x, float y)
    {
        ImageView sceneView = sceneController.getImageView();
        // Taps count only on the scene image, while the round is still open and the loop is not
        // restarting.
        if(view == sceneView && !getRound().isFinishedOrSkipped() && sceneController.getLoop().getState() != GameDefaults.SceneState.SCENE_STATE_RESTARTING)
        {
            // The tap fractions become scene units: x = 0.25 and y = 0.5 give (120, 320).
            ClickInfo clickInfo = new ClickInfo((int)(getSceneWidth() * x), (int)(getSceneHeight() * y), scaleX, scaleY);
            LevelItem diffItem = findClickedItem(getRound().getLevel(), clickInfo);
            if(diffItem != null)
            {
                // Order matters. The item is flagged found before addMark, the new mark gets its
                // position only from alignMarks below, and the round is marked finished only
                // after the last item is found.
                diffItem.setFound(true);
                playSound(bonusSoundId);
                sceneController.getLoop().hideFirst();
                sceneController.getLoop().hideSecond();
                hideHint();
                hideZones();
                addMark((ViewGroup)sceneView.getParent(), diffItem);
                getRound().getLevelSD().setDifferenceFound(diffItem.getIdx());
                updateCheckmarks();
                alignMarks();
                if(getRound().getLevel().isAllItemsFound())
                    getRound().setFinishedOrSkipped(true);
            } else
            {
                playSound(wrongSoundId);
                // suggest a hint after two misses in quick succession
                long currTime = System.currentTimeMillis();
                long delta = currTime - lastWrongClickTime;
                // Example: the first miss ever has a huge delta, so the count becomes 1. A miss
                // 2000 ms later raises it to 2, shows the dialog and resets it to 0. A miss 4000
                // ms after that starts again at 1.
                if(delta < 3000L)
                {
                    wrongClickCount++;
                    if(wrongClickCount >= 2)
                    {
                        wrongClickCount = 0;
                        (new AlertDialog.Builder(getContext())).setTitle(getString(R.string.wrong)).setMessage(getString(R.string.use_hint)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }

                        }).show();
                    }
                } else
                {
                    wrongClickCount = 1;
                }
                lastWrongClickTime = currTime;
            }
            // Runs after a hit or a miss alike, but never for taps ignored by the check above.
            finishTap();
        }
    }

    @Override
    protected int getPackValue()
    {
        return getLevelPack().getPackValue();
    }

    /**
     * Restores a saved round onto the current level. Because it is created without a looper
     * argument, its messages run on the thread that ran createGameView.
     */
    public final class RestoreHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 1:
                LevelSD levelSD = getRound().getLevelSD();
                int lvlItemIdx = 0;
                LevelItem lvlItem;
                // The index counts up in iteration order and is both the key into the saved state
                // and the value given to init for each item.
                for(Iterator<LevelItem> iterator = getRound().getLevel().getItems().iterator(); iterator.hasNext(); lvlItemIdx++)
                {
                    lvlItem = iterator.next();
                    boolean itemInited = levelSD.isDifferenceFound(lvlItemIdx);
                    lvlItem.init(lvlItemIdx, itemInited);
                    // Only items already found get a mark, and alignMarks below then positions
                    // them all together.
                    if(itemInited)
                        addMark((ViewGroup)sceneController.getImageView().getParent(), lvlItem);
                }

                updateCheckmarks();
                alignMarks();
                break;

            default:
                break;
            }
        }

    }

}
