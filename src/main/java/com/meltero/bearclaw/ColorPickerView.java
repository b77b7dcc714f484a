/*
 * Draws a hue ring around a saturation/value square in a fixed 1000 by 1000 px area centred at
 * (500, 500), and turns touches into colours. setSelectColor converts an incoming colour to HSV
 * and places both markers from it. A touch on the ring picks a hue by angle, and a touch in the
 * square picks saturation from left to right and value from bottom to top. Both report the ARGB
 * result, with the stored alpha, to the listener and redraw. Hue, square marker and alpha are
 * shared state, so each touch changes one part and keeps the rest.
 */
package com.meltero.bearclaw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class ColorPickerView extends View {

  // RGB-HSV 間のパラメーター
  private static final int HSV_ARRAY_SIZE = 3;    // HSV配列サイズ
  private static final int HUE_INDEX = 0;         // 配列での色相座標(Hue)
  private static final int SATURATION_INDEX = 1;  // 配列の彩度座標(Saturation)
  private static final int VALUE_INDEX = 2;       // 配列の明度座標(Value)
  private static final int ALPHA_MAX = 255;       // アルファ最大値

  // 円形グラデーションパレット用入力値
  private static final int CENTER_X = 500;  // 円の中心座標 x(PX)
  private static final int CENTER_Y = 500;  // 円の中心座標 y(PX)
  private static final int CENTER_RADIUS = 120;  // 円の幅
  private static final float CHROMA_RESOLUTION_Y = 0.003f;  // 彩度・明度の解像度

  // 円形グラデーションパレットのカラーデータ
  private static final int[] COLORS = new int[]{
      0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
      0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,
      0xFFFF0000 };

  // 円の直径
  private static final float DIAMETER = 707.10675f;
  private static final float HANDLE_RADIUS = 20f;

  // 彩度/明度選択の正方形のレクトオブジェクト
  private static final RectF CHROMA_RECT = new RectF(
      -250f, -250f,
      250f, 250f);

  // 透明度を選択するバーのレクトオブジェクト
  private static final RectF TRANSPARENT_RECT = new RectF(
      0f, 0f,
      0f, 0f);

  /** 選択状態のアルファ */
  private int mSelectAlpha = 255;
  /** 選択状態の色相 */
  private float mSelectHue = 0f;
  /** 透明度バーのマーカーX座標 */
  private float mSelectTransparentX = 0f;
  /** (マーカー)選択状態の彩度/明度 */
  private PointF mSelectChromaPoint = new PointF();
  /** ハンドルの角度 */
  private float mSelectAngle;
  /** 選択状態のカラー */
  private int mSelectColor;

  /** 色相リングのペイント */
  private Paint mHueCirclePaint;
  /** 彩度/明度選択パレットペイント */
  private Paint mSvRegionPaint;
  /** 透明度選択パレットペイント */
  private Paint mTransBarPaint;
  /** マーカーペイント */
  private Paint mHandlePaint;

  private OnColorChangedListener mListener;

  public interface OnColorChangedListener {
    void colorChanged(int color);
  }

  enum SELECT_POINT{
    IN_OVAL,
    IN_RECT,
    NONE,
    IN_TRANSPARENT_BAR
  }

  public ColorPickerView(Context context) {
    super(context);
    initialize();
  }

  public ColorPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  /**
   * カラーピッカーに色をセットします。
   * @param color 色 ex) 0xFFFF00FF
   */
  public void setSelectColor(int color) {
    mSelectColor = toRgbFromArgb(color);
    float[] hsv = new float[HSV_ARRAY_SIZE];
    Color.colorToHSV(color, hsv);
    mSelectHue = hsv[HUE_INDEX];
    // マーカーの座標も変更
    mSelectAngle = -(mSelectHue/360f*2f*(float)Math.PI);
    // Saturation maps left to right across the 500 px square and value bottom to top; for example,
    // s 0.5 and v 0.75 put the marker at (0, −125).
    mSelectChromaPoint.x = hsv[SATURATION_INDEX] * CHROMA_RECT.width() + CHROMA_RECT.left;
    mSelectChromaPoint.y = (1 - hsv[VALUE_INDEX]) * CHROMA_RECT.height() + CHROMA_RECT.top;
    // mSelectAlpha -> mSelectTransparentX
    mSelectAlpha = Color.alpha(color);
    float alphaRatio = mSelectAlpha / (float) ALPHA_MAX;
    mSelectTransparentX = alphaRatio * TRANSPARENT_RECT.width() + TRANSPARENT_RECT.left;
  }

  public void setListener(OnColorChangedListener listener) {
    mListener = listener;
  }

  private void initialize() {
    // The sweep is centred at the origin because onDraw moves the canvas origin to the view centre
    // before drawing; the stroke width of 120 is the ring's thickness.
    SweepGradient sweepGradient =
        new SweepGradient(0, 0, COLORS, null);

    float strokeWidth = CENTER_RADIUS;
    mHueCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mHueCirclePaint.setStyle(Paint.Style.STROKE);
    mHueCirclePaint.setShader(sweepGradient);
    mHueCirclePaint.setStrokeWidth(strokeWidth);

    mSvRegionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mSvRegionPaint.setStyle(Paint.Style.FILL);
    mSvRegionPaint.setStrokeWidth(2);

    mTransBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTransBarPaint.setStyle(Paint.Style.FILL);
    mTransBarPaint.setStrokeWidth(2);

    mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mHandlePaint.setStyle(Paint.Style.STROKE);
    mHandlePaint.setStrokeWidth(1);
  }

  // 画像の描画
  @Override
  protected void onDraw(Canvas canvas) {
    float boundsR;
    float boundsL;
    // Radius of the stroke's centre line: (707.10675 + 120) / 2 ≈ 413.55, so the 120 px stroke
    // spans about 353.55 to 473.55.
    float r = (DIAMETER + mHueCirclePaint.getStrokeWidth()) / 2f;
    canvas.translate(CENTER_X, CENTER_Y);

    // background fill -> circle paint
    boundsR = r;
    boundsL = -r;
    RectF viewRect = new RectF(boundsL,boundsL,boundsR,boundsR);
    canvas.drawOval(viewRect, mHueCirclePaint);

    //マーカーの描画

    // HUE
    viewRect = new RectF(0, 0, HANDLE_RADIUS, HANDLE_RADIUS);
    // The hue marker sits on the ring's centre line, radius ≈ 413.55, at the stored angle.
    float hX = (float) (Math.cos(mSelectAngle) * ((DIAMETER + CENTER_RADIUS) / 2f));
    float hY = (float) (Math.sin(mSelectAngle) * ((DIAMETER + CENTER_RADIUS) / 2f));
    viewRect.offset(hX - viewRect.width()/2, hY  - viewRect.height()/2);
    canvas.drawOval(viewRect, mHandlePaint);

    drawSvRegion(canvas);
  }

  /**
   * 彩度/明度パレットとマーカーの描画
   * @param canvas
   */
  private void drawSvRegion(Canvas canvas) {
    float bottom;

    // Draws the square as about 334 horizontal lines, one per value step of 0.003. Each line is a
    // 10-stop gradient from saturation 0 to 1 at the current hue.
    for(float y=0f; y<1f ;y+=CHROMA_RESOLUTION_Y) {
      int[] colorGradient = new int[10];
      float x = 0f;
      for (int i = 0; i < colorGradient.length; i++) {
        colorGradient[i] = hsvToColor(mSelectHue, x, y);

        //彩度を変更
        x = (float)(x + 1.0 / (colorGradient.length - 1));
      }
      LinearGradient svGradient =
          new LinearGradient(
              CHROMA_RECT.left, 0,
              CHROMA_RECT.right, 0,
              colorGradient,
              null,
              Shader.TileMode.CLAMP);

      mSvRegionPaint.setShader(svGradient);

      // Flips value so that 0 lands at the bottom: y 0 is drawn 498.5 px below the top edge, and y
      // near 0.997 at the top edge.
      bottom = (0.997f - y) * CHROMA_RECT.height() ;
      canvas.drawLine(CHROMA_RECT.left, CHROMA_RECT.top + bottom,
          CHROMA_RECT.right, CHROMA_RECT.top + bottom, mSvRegionPaint);
    }

    //マーカーの変更
    RectF viewRect = new RectF(0, 0, HANDLE_RADIUS, HANDLE_RADIUS);
    viewRect.offset(mSelectChromaPoint.x - viewRect.width()/2, mSelectChromaPoint.y -  viewRect.height()/2);
    canvas.drawOval(viewRect, mHandlePaint);
  }

  private void drawTransparentBar(Canvas canvas) {
    int[] colors = new int[] {
        toArgb(0, mSelectColor), toRgbFromArgb(mSelectColor)
    };

    LinearGradient gradient = new LinearGradient(
        TRANSPARENT_RECT.left, 0, TRANSPARENT_RECT.right, 0,
        colors, null, Shader.TileMode.CLAMP);

    mTransBarPaint.setShader(gradient);
    canvas.drawRect(TRANSPARENT_RECT, mTransBarPaint);

    // 透明バーとマーカー
    RectF viewRect = new RectF(0, 0, HANDLE_RADIUS, HANDLE_RADIUS);
    float y = TRANSPARENT_RECT.height();
    viewRect.offset(mSelectTransparentX - viewRect.width()/2, TRANSPARENT_RECT.top + y/2 - viewRect.width()/2);
    canvas.drawOval(viewRect, mHandlePaint);
  }

  // The OnMesure
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's measure specs and always requests 1000 × 1000 px, matching the fixed
    // centre used for drawing and hit tests.
    setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
  }

  /**
   * 色相を取得
   * @param color
   * @return 色相
   */
  private float getHue(int color) {
    float[] hsv = new float[HSV_ARRAY_SIZE];

    Color.colorToHSV(color, hsv);

    return hsv[HUE_INDEX];
  }

  private int ave(int s, int e, float p) {
    return s + Math.round(p * (e - s));
  }

  /**
   * Finds a point along the 7-stop COLORS ring and blends the two neighbouring stops channel by
   * channel. For example, unit 0.25 gives p 1.5, i 1 and fraction 0.5, blending magenta and blue
   * into 0xFF8000FF.
   */
  private int interpColor(int[] colors, float unit) {
    if (unit <= 0f) {
      return colors[0];
    }

    if (unit >= 1f) {
      return colors[colors.length - 1];
    }

    // float型の乗算
    float p = colors.length - 1;
    p *= unit;
    // Because unit is below 1 here, p is below 6, so i stays within 0 to 5 and i + 1 stays in
    // range.
    int i = (int)p;
    p -= i;

    // now p is just the fractional part [0...1) and i is the index
    int c0 = colors[i];
    int c1 = colors[i + 1];
    int a = ave(Color.alpha(c0), Color.alpha(c1), p);
    int r = ave(Color.red(c0), Color.red(c1), p);
    int g = ave(Color.green(c0), Color.green(c1), p);
    int b = ave(Color.blue(c0), Color.blue(c1), p);

    return Color.argb(a, r, g, b);
  }

  /**
   * h_s_vパラメーターから色変更
   * @param h_u (float[Hue])
   * @param s_a (float[Saturation or alpha])
   * @param v (float[Value])
   * @return ARGBカラー
   */
  private int hsvToColor(float h_u, float s_a, float v) {
    return Color.HSVToColor(new float[]{
        h_u, s_a, v
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        actionMove(event);
        break;
      default:
        break;
    }

    // Returning true claims the gesture, so the view keeps receiving ACTION_MOVE events after
    // ACTION_DOWN.
    return true;
  }

  private SELECT_POINT selectPoint(MotionEvent event) {

    float x = event.getX() - CENTER_X;
    float y = event.getY() - CENTER_Y;
    float d = (float) Math.sqrt(x * x + y * y);

    // Touches between 380 and 500 px from the centre count as the ring. Nearer touches count only
    // inside the ±250 square, whose corners at about 353.55 lie within that inner radius.
    if (d <= CENTER_X) {
      if (d > CENTER_X - CENTER_RADIUS) {
        return SELECT_POINT.IN_OVAL;
      }
      else if (CHROMA_RECT.contains(x, y)) {
        return SELECT_POINT.IN_RECT;
      }
    }
    if (TRANSPARENT_RECT.contains(x, y)) {
      return SELECT_POINT.IN_TRANSPARENT_BAR;
    }

    return SELECT_POINT.NONE;
  }

  private void actionMove(MotionEvent event) {
    SELECT_POINT selectPoint = selectPoint(event);

    if (selectPoint == SELECT_POINT.IN_OVAL) {
      actionMoveInOval(event);
    }
    else if (selectPoint == SELECT_POINT.IN_RECT) {
      actionMoveInRect(event);
    }
  }

  private void actionMoveInOval(MotionEvent event) {
    float x = event.getX() - CENTER_X;
    float y = event.getY() - CENTER_Y;
    // atan2 returns −π to π; a negative result is shifted by one turn so that unit lies in [0, 1),
    // and −π/2 gives 0.75.
    float angle = (float) Math.atan2(y, x);
    float unit = angle / (2f * (float) Math.PI);

    if (unit < 0) {
      unit += 1;
    }

    // The ring colour is used only to derive a hue. The raw touch angle is stored, which matches
    // the negated hue angle in setSelectColor.
    mSelectColor = interpColor(COLORS, unit);
    mSelectHue = getHue(mSelectColor);
    mSelectAngle = angle;
    // Only the hue changes: the saturation and value stay those at the square's marker.
    mSelectColor = hsvToColor(mSelectHue,
        (mSelectChromaPoint.x - CHROMA_RECT.left) / CHROMA_RECT.width(),
        1 - (mSelectChromaPoint.y - CHROMA_RECT.top) / CHROMA_RECT.height());

    // Expects a listener set through setListener; the alpha from setSelectColor is joined back on
    // before reporting.
    mListener.colorChanged(toArgb(mSelectAlpha, mSelectColor));
    invalidate();
  }

  private void actionMoveInRect(MotionEvent event) {
    float x = event.getX() - CENTER_X;
    float y = event.getY() - CENTER_Y;
    float offsetX = x - CHROMA_RECT.left;
    float offsetY = y - CHROMA_RECT.top;

    // Offsets run from 0 to 500 inside the square; a touch at the centre gives saturation 0.5 and
    // value 0.5.
    mSelectColor = hsvToColor(mSelectHue,
        offsetX / CHROMA_RECT.width(),
        1 - offsetY / CHROMA_RECT.height());
    mSelectChromaPoint.x = x;
    mSelectChromaPoint.y = y;

    mListener.colorChanged(toArgb(mSelectAlpha, mSelectColor));
    invalidate();
  }

  /**
   * ARGBからRGB色値を取得
   * @param argb
   * @return RGB
   */
  private int toRgbFromArgb(int argb) {
    return Color.rgb(Color.red(argb), Color.green(argb), Color.blue(argb));
  }

  /**
   * アルファ値と色からARGB値を生成
   * @param alpha
   * @param color
   * @return ARGB
   */
  private int toArgb(int alpha, int color) {
    // Replaces the top byte with the low 8 bits of alpha; for example, alpha 0x80 on 0xFF123456
    // gives 0x80123456.
    return (color & 0x00FFFFFF) |
        (( 0x000000FF & alpha) << 24);
  }
}
