/*
 * Draws the overlay for a two-point line fence: a lettered circle on each side of segment AB and a
 * direction arrow at its midpoint. The constructor decodes and scales the circle, the one-way
 * arrow, its 180° copy and the two-way arrow once, so each draw only blits cached bitmaps.
 * drawArrowOverlay is the entry point: it derives a spacing from icon sizes, computeRectLine turns
 * the segment into two side points, drawEndpoints puts the "A"/"B" circles there, and drawMidIcon
 * rotates the chosen arrow to the segment's angle. Scratch Rects come from a RectPool that each
 * drawing method acquires and releases within the same call.
 */
package com.evderix.jcoplus.ui.alarm.vgline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.RectPool;

import device.alarm.detect.area.model.PointPair;
import device.alarm.util.DeviceAlarmUtil;

// DrawHelper
public class VGLineDrawHelper {
    private static final String TAG = "VGLineDrawHelper";
    private VGLineView view;
    private Bitmap bgBitmap;
    private Bitmap a2bRotatedBitmap; // 180度，用于A点指向B点
    private Bitmap a2bBitmap;        // 0度，用于B点指向A点
    private Bitmap abBitmap;         // 0度，用于A和B点相向方向
    private Paint bitmapPaint;
    private Paint textPaint;
    private Paint highlightPaint;
    /**
     * Scratch Rect source for drawing; each method that acquires a Rect releases it before
     * returning.
     */
    private RectPool rectPool;

    public VGLineDrawHelper(VGLineView view) {
        bgBitmap = null;
        a2bRotatedBitmap = null;
        a2bBitmap = null;
        abBitmap = null;
        bitmapPaint = new Paint();
        textPaint = new Paint();
        highlightPaint = new Paint();

        rectPool = new RectPool(5);

        this.view = view;
        bitmapPaint.setAntiAlias(true);

        Resources resources = view.getContext().getResources();
        textPaint.setAntiAlias(true);
        // TEXT_COLOR
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        // text_size
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.txsize_36));

        // 加载并缩放背景圆圈图标
        bgBitmap = loadScaledBitmap(R.drawable.setting_ciral_bg,
                resources.getDimensionPixelSize(R.dimen.lazydimen_52),
                resources.getDimensionPixelSize(R.dimen.lazydimen_52));
        // 加载并缩放A点指向B点箭头图标
        a2bBitmap = loadScaledBitmap(R.drawable.setting_ciral_a2b,
                resources.getDimensionPixelSize(R.dimen.lazydimen_40),
                resources.getDimensionPixelSize(R.dimen.lazydimen_107));
        // Built from the already scaled one-way arrow, so it has the same size and must run after
        // a2bBitmap is assigned.
        a2bRotatedBitmap = rotateBitmap180(a2bBitmap);
        // 加载并缩放A和B方向的箭头图片
        abBitmap =loadScaledBitmap(R.drawable.setting_ciral_a_and_b,
                resources.getDimensionPixelSize(R.dimen.lazydimen_39),
                resources.getDimensionPixelSize(R.dimen.lazydimen_129));

        highlightPaint.setColor(Color.YELLOW);
    }

    /***
     * 画2点（一般是矩形，在直线左右两侧的那2点，而不是在画面中的2点）及其内容（bitmap，即是A、B字母）
     */
    private void drawEndpoints(Canvas canvas, PointPair rect) {
        Paint.FontMetrics fontMetrics;
        Rect textBounds;
        float x, y;

        // 把方向箭头中的字母A和B画出来

        Point a = rect.getPointA();
        Point b = rect.getPointB();

        // 画A点、B点的背景圆圈
        canvas.drawBitmap(bgBitmap, a.x - bgBitmap.getWidth() / 2, a.y - (bgBitmap.getHeight() / 2), bitmapPaint);
        canvas.drawBitmap(bgBitmap, b.x - bgBitmap.getWidth() / 2, b.y - (bgBitmap.getHeight() / 2), bitmapPaint);

        // 在背景圆圈中心加上"A"/"B"文本
        textBounds = rectPool.acquire();
        fontMetrics = textPaint.getFontMetrics();

        textPaint.getTextBounds("A", 0, 1, textBounds);
        // Left offset inside the circle that centres the glyph's measured width.
        x = (bgBitmap.getWidth() - textBounds.width()) / 2f;
        // Baseline offset that centres the font's full top-to-bottom box in the circle; for
        // example, a 52 px circle with top -38 and bottom 10 gives (52 - 48) / 2 + 38 = 40.
        y = (bgBitmap.getHeight() - (Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom))) / 2f + Math.abs(fontMetrics.top);
        canvas.drawText(
                "A",
                a.x - bgBitmap.getWidth() / 2 + x,
                a.y - bgBitmap.getHeight() / 2 + y,
                textPaint
        );
        textPaint.getTextBounds("B", 0, 1, textBounds);
        x = (bgBitmap.getWidth() - textBounds.width()) / 2f;
        // Font metrics do not depend on the letter, so this equals the y used for "A".
        y = (bgBitmap.getHeight() - (Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom))) / 2f + Math.abs(fontMetrics.top);
        canvas.drawText(
                "B",
                b.x - bgBitmap.getWidth() / 2 + x,
                b.y - bgBitmap.getHeight() / 2 + y,
                textPaint
        );

        rectPool.release(textBounds);
    }

    /**
     * Picks an arrow bitmap by direction and draws it centred on the midpoint of AB, rotated by
     * the segment angle converted from radians to degrees.
     */
    private void drawMidIcon(Canvas canvas, Point a, Point b, int arrowDirection) {
        Bitmap bmp;
        int bmpWidth, bmpHeight;
        int gap;
        int midX, midY;
        Rect rc;

        // 画AB线段中点的指向箭头，需要根据arrowDirection来判断画一个双向还是单向箭头

        if (arrowDirection == VGLineView.DIRECTION_A_TO_B) {
            // A-to-B uses the rotated copy and B-to-A the unrotated arrow; any other value,
            // including the two-way constant, falls to the two-way icon.
            bmp = a2bRotatedBitmap;
        } else if (VGLineView.DIRECTION_B_TO_A == arrowDirection) {
            bmp = a2bBitmap;
        } else {
            bmp = abBitmap;
        }
        bmpWidth = (int)Math.ceil(bmp.getWidth() / 2f) * 2;
        bmpHeight = (int)Math.ceil(bmp.getHeight() / 2f) * 2;
        gap = bmpHeight;

        // Integer midpoint, truncated toward zero; the arrow is centred here.
        midX = (a.x + b.x) / 2;
        midY = (a.y + b.y) / 2;

        rc = rectPool.acquire();

        rc.set(midX - gap / 2, midY - gap / 2, midX + gap / 2, midY + gap / 2);

        // 画箭头
        drawRotated(canvas, bmp, (float) (DeviceAlarmUtil.lineAngleRadians(a, b)/Math.PI*180), midX, midY);

        rectPool.release(rc);
    }

    /** 旋转bitmap对象，同时居中对齐 */
    private void drawRotated(Canvas canvas, Bitmap bmp, float angle, float centerX, float centerY) {
        // setRotate turns the bitmap about its own centre, then postTranslate moves that centre to
        // (centerX, centerY); reversing the order would rotate about the canvas origin instead.
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        matrix.postTranslate(centerX - bmp.getWidth() / 2, centerY - bmp.getHeight() / 2);
        canvas.drawBitmap(bmp, matrix, bitmapPaint);
    }

    /**
     * Scales each axis separately to the exact target size, so aspect ratio is not kept: a 100x200
     * source scaled to 52x52 uses factors 0.52 and 0.26.
     */
    private Bitmap loadScaledBitmap(int resId, int width, int height) {
        // 加载图片
        Bitmap bmp = BitmapFactory.decodeResource(view.getContext().getResources(), resId);

        // 计算原始图片的宽度和高度
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // 创建一个新的矩阵，用于缩放图片
        Matrix matrix = new Matrix();
        matrix.setScale((float)width / bmpWidth, (float)height / bmpHeight);

        Bitmap scaledBitmap;
        // 创建一个新的Bitmap对象，用于存放缩放后的图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the overload with a hasAlpha flag is used; older releases use the
            // three-argument form.
            scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true);
        } else {
            scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // 使用矩阵和Canvas绘制缩放后的图片
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bmp, matrix, bitmapPaint);

        return scaledBitmap;
    }

    private Bitmap rotateBitmap180(Bitmap bmp) {
        Bitmap bitmap;
        // 生成一个新的Bitmap对象，用于存放旋转后的图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // 使用180度的旋转和Canvas绘制旋转后的图片
        Canvas canvas = new Canvas(bitmap);
        // Rotating the canvas about the bitmap centre makes the image drawn at (0, 0) land upside
        // down in the same bounds.
        canvas.rotate(180, bmp.getWidth() / 2, bmp.getHeight() / 2);
        canvas.drawBitmap(bmp, 0, 0, bitmapPaint);
        return bitmap;
    }

    /**
     * 画直线两侧的A、B两点，以及AB线段中点的方向箭头
     */
    public void drawArrowOverlay(Canvas canvas, Point a, Point b, int arrowDirection) {
        // Width or height of zero means the view has not been laid out yet, so nothing is placed.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return; // 如果view尚未绘制到屏幕上，直接返回
        }

        // 先获取缓存图标
        Bitmap bmp = (arrowDirection == VGLineView.DIRECTION_A_AND_B) ? abBitmap : a2bBitmap;
        // Half the arrow height plus half the circle height, in integer arithmetic, e.g. (107 +
        // 52) / 2 = 79, keeps the circles clear of the arrow; both one-way directions use
        // a2bBitmap here because the rotated copy has the same size.
        float space = (bmp.getHeight() + bgBitmap.getHeight()) / 2;
        // 再往外增加一段间距
        space += view.getResources().getDimension(R.dimen.lazydimen_9);

        // The float spacing is truncated to int before the geometry is computed.
        PointPair rect = computeRectLine(a, b, view.getWidth(), view.getHeight(), (int)space);
        if (rect == null) {
            return;
        }
        drawEndpoints(canvas, rect);
        drawMidIcon(canvas, a, b, arrowDirection);
    }

    /**
     * 计算线段AB两侧、与线段中点相距space的两个点，
     * 同时记录线段的角度和长度
     */
    public PointPair computeRectLine(Point a, Point b, int displayWidth, int displayHeight, int space) {
        double distance = DeviceAlarmUtil.distance(a, b);
        // 线段AB的角度
        double beta = DeviceAlarmUtil.lineAngleRadians(a, b);
        double rootLen = Math.sqrt(Math.pow(distance / 2, 2) + Math.pow(space, 2)); // A点到所求点的距离
        double alpha = Math.atan((space * 2.0) / distance);// 所求点相对于线段AB的夹角
        int x3, y3, x4, y4;
        x3 = (int)(a.x + Math.cos(beta - alpha) * rootLen);
        y3 = (int)(a.y + Math.sin(beta - alpha) * rootLen);
        x4 = (int)(a.x + Math.cos(beta + alpha) * rootLen);
        y4 = (int)(a.y + Math.sin(beta + alpha) * rootLen);

        PointPair pair = new PointPair();
        // Angle and length of AB ride along with the side points for callers.
        pair.setAngle(beta);
        pair.setLength(distance);
        pair.setPointA(new Point(x3, y3));
        pair.setPointB(new Point(x4, y4));
        return pair;
    }

}
