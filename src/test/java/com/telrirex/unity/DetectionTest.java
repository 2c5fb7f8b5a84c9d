/*
 * Robolectric tests with native graphics that launch the activity without a camera and feed it
 * black 960x540 frames with white boxes. The assertions fix how results are mapped for Unity:
 * origin at the screen centre, y pointing up, rects placed by their centre, and a scale set by
 * initUnityScreenSize. They also cover detector start and release, the person-pose selection
 * rules, and the debug bar with its overlay.
 */
package com.telrirex.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zeewain.zeepose.HolisticInfo;
import com.zeewain.zeepose.PoseInfo;
import com.zeewain.zeepose.base.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectionTest {

    /** Started as Unity starts it and laid out, so the TextureView is 960x540; no camera is opened. */
    static ZeeUnityActivity launch(String... extras) {
        // The extras are handed to LaunchTest.unityIntent unchanged.
        ZeeUnityActivity activity = Robolectric.buildActivity(LicensedZeeUnityActivity.class, LaunchTest.unityIntent(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A black 960x540 frame with white boxes, each given as x, y, width, height. */
    static Bitmap frame(int... boxes) {
        Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        // Boxes come in groups of four: frame(100, 50, 40, 20) paints 40x20 white pixels from
        // (100, 50). With no arguments the frame has no boxes.
        for (int i = 0; i < boxes.length; i += 4) {
            int[] white = new int[boxes[i + 2] * boxes[i + 3]];
            Arrays.fill(white, Color.WHITE);
            bitmap.setPixels(white, 0, boxes[i + 2], boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3]);
        }
        return bitmap;
    }

    @Test
    public void detectorsStartWithTheirModelsAndReleaseTheOneRecorded() {
        ZeeUnityActivity activity = launch();
        assertEquals(0, activity.initSinglePose(0, 1, 1));
        assertEquals(0, activity.initHolistic(0, 1, 1));
        assertEquals(0, activity.initSegment(0, 1, 1));
        assertEquals(0, UnityHelper.initHand(0, 1, 1));
        assertEquals(0, UnityHelper.initPersonPose(0, 1, 1, false));
        assertEquals(0, UnityHelper.initFace(0, 1, 1));
        Bitmap frame = frame(100, 50, 40, 20);
        // After all six inits, one box yields one face result.
        activity.onPreviewFrame(frame);
        assertEquals(1, activity.getFaceInfoArray().length);

        // Releasing frees only the detector recorded last, face: face detection now returns null
        // while hand detection still finds the box.
        UnityHelper.releaseZeePose();
        assertNull(activity.zeewainPose.getFaceInfo(frame));
        assertEquals(1, activity.zeewainPose.getHandInfo(frame).length);

        // A models directory with no models makes initFace return nonzero, and frames then leave
        // the face results null.
        activity = launch("ModelsDirPath", "/no/models/");
        assertNotEquals(0, activity.initFace(0, 1, 1));
        activity.onPreviewFrame(frame);
        assertNull(activity.getFaceInfoOrgArray());
    }

    @Test
    public void framesReachUnityCentredYUpAndScaled() {
        ZeeUnityActivity activity = launch();
        activity.initSinglePose(0, 1, 1);
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        PoseInfo pose = activity.getPoseInfoArray()[0];
        // Landmark 0 is the box's top-left (100, 50): x 100 - 480 = -380, y 270 - 50 = 220.
        assertEquals(-380, pose.landmarks[0].x, 0);
        assertEquals(220, pose.landmarks[0].y, 0);
        // Rects are centred: x 100 + 40 / 2 - 480 = -360 and y 270 - (50 + 20 / 2) = 210, with the
        // size unchanged. The Org array keeps raw pixels.
        assertRect(-360, 210, 40, 20, pose.rect);
        assertRect(100, 50, 40, 20, activity.getPoseInfoOrgArray()[0].rect);

        // Matching height 1080 against 540 doubles everything: -380 becomes -760 and the 40x20 box
        // becomes 80x40.
        activity.initUnityScreenSize(1920, 1080, "height");
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        pose = activity.getPoseInfoArray()[0];
        assertEquals(-760, pose.landmarks[0].x, 0);
        assertEquals(440, pose.landmarks[0].y, 0);
        assertRect(-720, 420, 80, 40, pose.rect);
        // Matching width 480 against 960 halves it: centre -360, 210 becomes -180, 105 and the
        // size becomes 20x10.
        activity.initUnityScreenSize(480, 1080, "width");
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        assertRect(-180, 105, 20, 10, activity.getPoseInfoArray()[0].rect);
        activity.initUnityScreenSize(1920, 1080, "none");
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        assertRect(-360, 210, 40, 20, activity.getPoseInfoArray()[0].rect);

        // An empty frame clears both arrays to null rather than keeping the last result.
        activity.onPreviewFrame(frame());
        assertNull(activity.getPoseInfoArray());
        assertNull(activity.getPoseInfoOrgArray());
    }

    private static void assertRect(int x, int y, int width, int height, Rect rect) {
        assertArrayEquals(new int[]{x, y, width, height}, new int[]{rect.x, rect.y, rect.width, rect.height});
    }

    @Test
    public void faceHandAndHolisticFramesFillTheirArrays() {
        ZeeUnityActivity activity = launch();
        activity.initFace(0, 1, 1);
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        assertRect(-360, 210, 40, 20, activity.getFaceInfoArray()[0].rect);
        activity.initHand(0, 1, 1);
        activity.onPreviewFrame(frame(100, 50, 40, 20, 600, 50, 40, 20));
        // The second box, at x 600, maps to 600 + 20 - 480 = 140.
        assertRect(140, 210, 40, 20, activity.getHandInfoArray()[1].rect);

        activity.initHolistic(0, 1, 1);
        // With only the box at 600, the result holds a right hand and no left hand.
        activity.onPreviewFrame(frame(600, 50, 40, 20));
        HolisticInfo holistic = activity.getHolisticInfo();
        assertRect(140, 210, 40, 20, holistic.rightHandInfo.rect);
        assertNull(holistic.leftHandInfo);
        assertRect(600, 50, 40, 20, activity.getHolisticInfoOrg().faceInfo.rect);
        assertNull(activity.getHolisticInfoOrg().leftHandInfo);
        activity.onPreviewFrame(frame(100, 50, 40, 20, 600, 50, 40, 20));
        holistic = activity.getHolisticInfo();
        assertRect(-360, 210, 40, 20, holistic.leftHandInfo.rect);
        assertRect(140, 210, 40, 20, holistic.rightHandInfo.rect);
        // The pose spans both boxes, from 100 to 640: width 540, centre 370 - 480 = -110.
        assertRect(-110, 210, 540, 20, holistic.poseInfo.rect);
        activity.onPreviewFrame(frame());
        assertNull(activity.getHolisticInfo());
        assertNull(activity.getFaceInfoArray());

        activity.initSegment(0, 1, 1);
        // After switching to segmentation, frames produce no pose Org array.
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        assertNull(activity.getPoseInfoOrgArray());
    }

    @Test
    public void personPoseTakesBestThenTrackIdsThenRoiThenEveryone() {
        ZeeUnityActivity activity = launch();
        // A small 20x20 box at x 100 and a larger 60x60 box at x 600.
        Bitmap frame = frame(100, 100, 20, 20, 600, 100, 60, 60);
        activity.initPersonPose(0, 1, 1, true);
        activity.trackIdArray = new int[]{0};
        // With useBestPose on, only the box at 600 comes back, even though a track id is set.
        activity.onPreviewFrame(frame);
        assertEquals(1, activity.getPoseInfoOrgArray().length);
        assertEquals(600, activity.getPoseInfoOrgArray()[0].rect.x);

        activity.useBestPose = false;
        activity.roiPersonTrackRect = new Rect(500, 0, 460, 540);
        // With useBestPose off, track ids win over the region: id 0 gives the box at 100, which
        // lies outside the 500 to 960 region.
        activity.onPreviewFrame(frame);
        assertEquals(100, activity.getPoseInfoOrgArray()[0].rect.x);
        activity.trackIdArray = new int[]{1, 0, 1};
        // Results follow the order of the ids, and a repeated id adds nothing: two results, 600
        // then 100.
        activity.onPreviewFrame(frame);
        assertEquals(2, activity.getPoseInfoOrgArray().length);
        assertEquals(600, activity.getPoseInfoOrgArray()[0].rect.x);
        assertEquals(100, activity.getPoseInfoOrgArray()[1].rect.x);

        activity.trackIdArray = null;
        // Without ids, the region keeps only the box inside it; without the region, both people
        // are returned.
        activity.onPreviewFrame(frame);
        assertEquals(1, activity.getPoseInfoOrgArray().length);
        assertEquals(600, activity.getPoseInfoOrgArray()[0].rect.x);
        activity.roiPersonTrackRect = null;
        activity.onPreviewFrame(frame);
        assertEquals(2, activity.getPoseInfoArray().length);
    }

    @Test
    public void alphaAndDebugModeWithItsOverlay() {
        ZeeUnityActivity activity = launch();
        UnityHelper.setTextureViewAlpha(0.5f);
        TextureView textureView = activity.findViewById(R.id.textureView);
        assertEquals(0.5f, textureView.getAlpha(), 0);

        FrameLayout root = activity.findViewById(R.id.fl_root);
        activity.setDebugAndroid(true);
        // A second enable adds nothing: the root keeps four children, and the fourth is a bar of
        // seven buttons.
        activity.setDebugAndroid(true);
        assertEquals(4, root.getChildCount());
        LinearLayout bar = (LinearLayout) root.getChildAt(3);
        assertEquals(7, bar.getChildCount());
        // After button 2 and one frame, the overlay has drawn at (120, 60), inside the box, and
        // nothing at (300, 300).
        bar.getChildAt(2).performClick();
        activity.onPreviewFrame(frame(100, 50, 40, 20));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap drawn = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.overlay).draw(new Canvas(drawn));
        assertNotEquals(0, drawn.getPixel(120, 60));
        assertEquals(0, drawn.getPixel(300, 300));
        // Button 6 sets the preview alpha back to 1.
        bar.getChildAt(6).performClick();
        assertEquals(1f, textureView.getAlpha(), 0);

        // Disabling removes the bar, leaving the overlay as the second child.
        activity.setDebugAndroid(false);
        assertEquals(3, root.getChildCount());
        assertSame(activity.findViewById(R.id.overlay), root.getChildAt(1));
    }
}
