/*
 * Debug view that draws the latest face, hand and pose results over the preview. Each of the three
 * drawX setters stores one array and requests a redraw. onDraw then walks every non-null array
 * through one shared draw helper, which draws each landmark as a filled dot of radius 6 and each
 * box as a 4-pixel outline. One Paint is shared, so all results take the single colour set by
 * initOverlay.
 */
package com.telrirex.unity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zeewain.zeepose.FaceInfo;
import com.zeewain.zeepose.HandInfo;
import com.zeewain.zeepose.PoseInfo;
import com.zeewain.zeepose.base.Point;
import com.zeewain.zeepose.base.Rect;

/**
 * 调试模式下在预览上绘制检测结果：关键点为圆点，矩形为边框
 */
public class Overlay extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FaceInfo[] faceInfos;
    private HandInfo[] handInfos;
    private PoseInfo[] poseInfos;

    public Overlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    /**
     * 每种检测类型一种颜色
     */
    public void initOverlay(LocationEnum locationEnum) {
        // Hue is ordinal times 60 at full saturation and value: PERSONPOSE at 0 is red and FACE at
        // 120 is green, so reordering the enum changes the colours. Results from the previous mode
        // are cleared.
        paint.setColor(Color.HSVToColor(new float[]{locationEnum.ordinal() * 60f, 1f, 1f}));
        release();
    }

    public void drawFacePoint(FaceInfo[] faceInfos) {
        // Replaces only the face results; hand and pose arrays drawn earlier stay until release.
        this.faceInfos = faceInfos;
        invalidate();
    }

    public void drawHandPoint(HandInfo[] handInfos) {
        this.handInfos = handInfos;
        invalidate();
    }

    public void drawPosePoint(PoseInfo[] poseInfos) {
        this.poseInfos = poseInfos;
        invalidate();
    }

    public void release() {
        faceInfos = null;
        handInfos = null;
        poseInfos = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (faceInfos != null) {
            for (FaceInfo info : faceInfos) {
                draw(canvas, info.landmarks, info.rect);
            }
        }
        if (handInfos != null) {
            for (HandInfo info : handInfos) {
                draw(canvas, info.landmarks, info.rect);
            }
        }
        if (poseInfos != null) {
            for (PoseInfo info : poseInfos) {
                draw(canvas, info.landmarks, info.rect);
            }
        }
    }

    private void draw(Canvas canvas, Point[] landmarks, Rect rect) {
        // Reset to FILL on every call because a previous box leaves the paint in STROKE.
        // Coordinates are drawn as given, with no scaling.
        paint.setStyle(Paint.Style.FILL);
        if (landmarks != null) {
            for (Point point : landmarks) {
                canvas.drawCircle(point.x, point.y, 6, paint);
            }
        }
        if (rect != null) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, paint);
        }
    }
}
