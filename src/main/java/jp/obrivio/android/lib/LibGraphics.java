package jp.obrivio.android.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws into one bitmap through a Canvas and a single Paint. The paint's colour, alpha, text size
 * and typeface stay set until changed, so an alpha set through getPaint() also applies to the
 * images drawn after it; setColor replaces the alpha with that of the colour.
 */
public class LibGraphics {

	/** 色番号(0:黒 1:青 ... 7:白 8:灰 ...)の色 */
	private static final int[] COLOR_OF_NAME = {
		0xff000000, 0xff0000ff, 0xff00ff00, 0xff00ffff,
		0xffff0000, 0xffff00ff, 0xffffff00, 0xffffffff,
		0xff808080, 0xff000080, 0xff008000, 0xff008080,
		0xff800000, 0xff800080, 0xff808000, 0xffc0c0c0,
	};

	/** 描画先キャンバス */
	private Canvas mCanvas = null;
	/** 描画用ペイント */
	private Paint mPaint = null;
	/** 転送元矩形 */
	private Rect mSrc = new Rect();
	/** 転送先矩形 */
	private Rect mDst = new Rect();
	/** 文字列の外接矩形 */
	private Rect mBounds = new Rect();

	/**
	 * コンストラクタ
	 * @param bmp : 描画先ビットマップ
	 */
	public LibGraphics(Bitmap bmp) {
		mCanvas = new Canvas(bmp);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * RGBから色を得る(不透明)
	 * @param r : 赤(0-255)
	 * @param g : 緑(0-255)
	 * @param b : 青(0-255)
	 * @return : 色
	 */
	public static int getColorOfRGB(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}

	/**
	 * ARGBから色を得る
	 * @param a : アルファ(0-255)
	 * @param r : 赤(0-255)
	 * @param g : 緑(0-255)
	 * @param b : 青(0-255)
	 * @return : 色
	 */
	public static int getColorOfARGB(int a, int r, int g, int b) {
		return Color.argb(a, r, g, b);
	}

	/**
	 * 色番号から色を得る
	 * @param name : 色番号(0-15)
	 * @return : 色
	 */
	public static int getColorOfName(int name) {
		return COLOR_OF_NAME[name];
	}

	/**
	 * 描画色を設定(アルファも色のものになる)
	 * @param color : ARGBの色
	 */
	public void setColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * 文字サイズを設定
	 * @param size : ピクセル数
	 */
	public void setFont(int size) {
		mPaint.setTextSize(size);
	}

	/**
	 * 書体を設定
	 * @param tf : 書体
	 */
	public void setTypeface(Typeface tf) {
		mPaint.setTypeface(tf);
	}

	/**
	 * 文字列の幅(送り幅)
	 * @param str : 文字列
	 * @return : ピクセル数
	 */
	public int stringWidth(String str) {
		return (int) mPaint.measureText(str);
	}

	/**
	 * 文字列の外接矩形の幅
	 * @param str : 文字列
	 * @return : ピクセル数
	 */
	public int getBBoxWidth(String str) {
		mPaint.getTextBounds(str, 0, str.length(), mBounds);
		return mBounds.width();
	}

	/**
	 * 矩形の塗りつぶし
	 * @param x : x座標
	 * @param y : y座標
	 * @param w : 幅
	 * @param h : 高さ
	 */
	public void fillRect(int x, int y, int w, int h) {
		mCanvas.drawRect(x, y, x + w, y + h, mPaint);
	}

	/**
	 * 矩形の枠(x..x+w, y..y+hの画素)
	 * @param x : x座標
	 * @param y : y座標
	 * @param w : 幅
	 * @param h : 高さ
	 */
	public void drawRect(int x, int y, int w, int h) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1.0f);
		// A 1 px stroke on the pixel centres covers whole pixels, corners included.
		mCanvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, mPaint);
		mPaint.setStrokeWidth(0.0f);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 線分
	 * @param x1 : 始点x
	 * @param y1 : 始点y
	 * @param x2 : 終点x
	 * @param y2 : 終点y
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		mCanvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, mPaint);
	}

	/**
	 * 文字列
	 * @param str : 文字列
	 * @param x : x座標
	 * @param y : ベースラインのy座標
	 */
	public void drawString(String str, int x, int y) {
		mCanvas.drawText(str, x, y, mPaint);
	}

	/**
	 * 画像(ペイントのアルファで描く)
	 * @param bmp : 画像
	 * @param x : x座標
	 * @param y : y座標
	 */
	public void drawImage(Bitmap bmp, int x, int y) {
		mCanvas.drawBitmap(bmp, x, y, mPaint);
	}

	/**
	 * 画像の一部(u, v, w, h)をx, yに描く
	 * @param bmp : 画像
	 * @param x : 転送先x
	 * @param y : 転送先y
	 * @param u : 転送元x
	 * @param v : 転送元y
	 * @param w : 幅
	 * @param h : 高さ
	 */
	public void drawImage(Bitmap bmp, int x, int y, int u, int v, int w, int h) {
		mSrc.set(u, v, u + w, v + h);
		mDst.set(x, y, x + w, y + h);
		mCanvas.drawBitmap(bmp, mSrc, mDst, mPaint);
	}

	/**
	 * 行列で変換した画像
	 * @param bmp : 画像
	 * @param matrix : 変換行列
	 */
	public void drawImage(Bitmap bmp, Matrix matrix) {
		mCanvas.drawBitmap(bmp, matrix, mPaint);
	}

	/**
	 * ペイントの取得
	 * @return : ペイント
	 */
	public Paint getPaint() {
		return mPaint;
	}

	/**
	 * キャンバスの取得
	 * @return : キャンバス
	 */
	public Canvas getCanvas() {
		return mCanvas;
	}
}
