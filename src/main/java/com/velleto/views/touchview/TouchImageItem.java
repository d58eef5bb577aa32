/*
 * Holds one image on an editing canvas: its source bitmap, a filtered copy that is the one
 * painted, a transform matrix, and a hand-kept record of its top-left point, centre, scale and
 * rotation used for hit testing. A view feeds touch events in order. actionDown or
 * actionPointerDown save the current matrix and start a drag or a two-finger zoom-and-turn.
 * actionMove rebuilds the matrix from that saved copy, and actionUp or actionPointerUp push a
 * copied snapshot onto the view's backList and end the gesture. draw reapplies the chosen filter
 * each frame, centres the image on its first call and paints it through a colour matrix; drawAlpha
 * paints it at partial opacity.
 */
package com.velleto.views.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.velleto.utils.SketchUtils;
import com.velleto.utils.TouchModel;

public class TouchImageItem {
	private int id;// 图片id
	private int z_Index;// 图片层级
	/**
	 * With -1 or 0 no branch in draw matches, so bitmap1 keeps whatever it last held. Values 1 to
	 * 6 rebuild bitmap1 from the unfiltered bitmap on every draw call, because filter stays set,
	 * so switching between them does not stack effects.
	 */
	private int filter = -1;
	private Bitmap bitmap;// 图片
	/**
	 * bitmap1 is the image actually painted; draw and getBitmapback fall back to bitmap while it
	 * is null.
	 */
	private Bitmap bitmap1;
	private int brightness;// 明亮度
	private int colorValue;// 颜色饱和度
	private int contrast;// 对比度
	/**
	 * flag 0 makes getWidth and getHeight measure bitmap, any other value measures bitmap1.
	 */
	private int flag;
	/**
	 * dpoint approximates the image's top-left corner in canvas pixels, kept in step with matrix
	 * by hand so initCenterPoint and isInView can work without reading the matrix.
	 */
	private PointF dpoint = new PointF(); // 记录初始位置点
	private PointF moveDpoint = new PointF();//记录移动点
	private PointF centerP = new PointF();// 记录中心点
	private PointF startP = new PointF(); // 记录开始触摸位置
	private PointF begMoveP = new PointF();//记录每次移动的起始点
	/**
	 *  matrix 是绘制图片时使用的变换矩阵
	 */
	public Matrix matrix = new Matrix();
	float oldDist = 1f;// 记录两个手指之间距离
	float moveDist = 1f;// 记录当前移动时两个手指之间距离
	/**
	 * dscale is the total zoom applied so far; getWidth and getHeight multiply by it.
	 */
	float dscale = 1f;// 记录放大倍数
	float oldRotation = 0; // 记录旋转角度
	float moveRotation = 0;// 记录每次移动前的旋转角度
	private int NONE = 0;
	private int DRAG = 1;
	private int ZOOM = 2;
	int mode = NONE;// 模式默认为空
	/**
	 * imgRotation is the total turn in degrees, summed from each move's change and from setRatate;
	 * isInView turns touches back by it.
	 */
	float imgRotation = 0;
	public Matrix matrix1 = new Matrix();
	/**
	 * savedMatrix is matrix as it stood when the current gesture began; actionMove always restarts
	 * from it, so each event applies the gesture's total change rather than adding small steps.
	 */
	private Matrix savedMatrix = new Matrix();
	private ColorMatrix mAllMatrix = new ColorMatrix();
	/**
	 * Stays true until the first draw, which then moves the image to the canvas centre.
	 */
	public boolean isDraw = true;
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	/**
	 * Keeps the last zoom result for actionDown to copy into dscale; it starts at 0, so that copy
	 * is skipped until a zoom has happened.
	 */
	float moveDscale;
	private PointF tePointF=new PointF();

	/**
	 * With dpoint at the origin and dscale 1, centerP starts at half the bitmap's width and
	 * height.
	 */
	public TouchImageItem(Context c, Bitmap b) {
		bitmap = b;
		// 得到中心点
		initCenterPoint();
	}

	/**
	 * 按滤镜处理图片后绘制到画布上，首次绘制时将图片居中
	 */
	public void draw(Canvas canvas) {
		if (bitmap1 == null) {
			bitmap1 = bitmap;
		}
		try {
			if (filter == 1) {
				bitmap1 = SketchUtils.toHeibai(bitmap);
			} else if (filter == 2) {
				bitmap1 = SketchUtils.convertToBlackWhite(bitmap);
			} else if (filter == 3) {
				bitmap1 = SketchUtils.oldRemeber(bitmap);
			} else if (filter == 4) {
				bitmap1 = SketchUtils.fastblur(bitmap, 20);
			} else if (filter == 5) {
				bitmap1 = SketchUtils.convertToSketch(bitmap);
			} else if (filter == 6) {
				bitmap1 = SketchUtils.lomoFilter(bitmap);
			} else if (filter == 7) {

				// Reflection works from bitmap1, which may already hold a filtered result, and the
				// result replaces bitmap, so later filters start from the reflected image;
				// resetting filter makes it run once.
				bitmap1 = SketchUtils.DoReflection(bitmap1);
				bitmap = bitmap1;
				filter = 0;
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError this frame draws nothing, and isDraw and the matrix stay as they
			// were. The filter is dropped, so later frames draw the image without it.
			filter = 0;
			return;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColorFilter(new ColorMatrixColorFilter(getmAllMatrix()));
		// The draw filter adds anti-aliasing and bitmap filtering for drawing on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		if (isDraw) {
			// Integer division: on a 1080x1920 canvas a 400x300 image gets dpoint (340, 810), and
			// matrix gets the same translation.
			dpoint.x = canvasWidth / 2 - getBitmap1().getWidth() / 2;
			dpoint.y = canvasHeight / 2 - getBitmap1().getHeight() / 2;
			
			moveDpoint.x=0;
			moveDpoint.y=0;
			matrix.postTranslate(canvasWidth/2-getBitmap1().getWidth()/2, canvasHeight/2-getBitmap1().getHeight()/2);
		}
		// Clearing isDraw keeps later frames from adding the centring translation again.
		isDraw = false;
		canvas.drawBitmap(bitmap1, matrix, paint);

		canvas.save();
		canvas.restore();

	}

	public void drawAlpha(Canvas canvas) {
		if (bitmap1 == null) {
			bitmap1 = bitmap;
		}
		try {
			if (filter == 1) {
				bitmap1 = SketchUtils.toHeibai(bitmap);
			} else if (filter == 2) {
				bitmap1 = SketchUtils.convertToBlackWhite(bitmap);
			} else if (filter == 3) {
				bitmap1 = SketchUtils.oldRemeber(bitmap);
			} else if (filter == 4) {
				bitmap1 = SketchUtils.fastblur(bitmap, 20);
			} else if (filter == 5) {
				bitmap1 = SketchUtils.convertToSketch(bitmap);
			} else if (filter == 6) {
				bitmap1 = SketchUtils.lomoFilter(bitmap);
			} else if (filter == 7) {

				bitmap1 = SketchUtils.DoReflection(bitmap1);
				bitmap = bitmap1;
				filter = 0;
			}
		} catch (OutOfMemoryError e) {
			filter = 0;
			return;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColorFilter(new ColorMatrixColorFilter(getmAllMatrix()));
		// Alpha 150 of 255 paints at about 59 percent opacity; unlike draw, this neither centres
		// the image nor records the canvas size.
		paint.setAlpha(150);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap1, matrix, paint);
		canvas.save();
		canvas.restore();
	}

	/**
	 * 空实现
	 */
	public void setStartP(float x, float y) {
	}

	/**
	 * 手指抬起时将当前状态保存到撤销列表
	 */
	public void actionUp(MotionEvent event, TouchImageView t) {
		// Type 1 marks a snapshot taken when the last finger lifts; actionPointerUp and setRatate
		// record type 3.
		addBackList(t, false, 1);
		mode = NONE;
	}

	public void actionPointerUp(MotionEvent event, TouchImageView t) {
		addBackList(t, false, 3);
		mode = NONE;
	}

	public void actionDown(MotionEvent event, TouchImageView t) {
		mode = DRAG;
		// Copies the last zoom result back into dscale once a zoom has set it.
		if (moveDscale > 0) {
			dscale = moveDscale;
		}
		// startP is the gesture's fixed origin for the matrix translation, while begMoveP moves
		// with each event to give dpoint its per-event step.
		startP.set(event.getX(), event.getY());
		begMoveP.set(event.getX(), event.getY());
		savedMatrix.set(matrix);
	}

	public void actionPointerDown(MotionEvent event, TouchImageView t) {
		mode = ZOOM;
		// oldDist is the baseline for the matrix scale against savedMatrix; moveDist is the
		// baseline for the per-event factor applied to dscale and dpoint.
		oldDist = spacing(event);
		moveDist = spacing(event);
		oldRotation = rotation(event);
		moveRotation = oldRotation;
		savedMatrix.set(matrix);
	}

	/**
	 * 触摸移动时根据模式处理：mode=ZOOM 时进行缩放旋转操作，mode=DRAG 时进行平移操作
	 */
	public void actionMove(MotionEvent event, TouchImageView t) {
		if (mode == ZOOM) {
			matrix1.set(savedMatrix);
			float newDist = spacing(event);
			// Both scales track the same total: with oldDist 100, a move to 120 gives scale2 1.2
			// and dscale 1.2; a later move to 150 gives scale2 1.25, dscale 1.5 and matrix scale
			// 150/100 = 1.5.
			float scale2 = newDist / moveDist;
			dscale *= newDist / moveDist;
			moveDist = newDist;
			moveDscale = dscale;
			// Scales dpoint about centerP by scale2, as the matrix scales the image about that
			// point, so the centre stays where it was.
			dpoint.x = dpoint.x * scale2 + centerP.x * (1f - scale2);
			dpoint.y = dpoint.y * scale2 + centerP.y * (1f - scale2);
			matrix1.postScale(newDist / oldDist, newDist / oldDist, centerP.x,
					centerP.y);
			float nowRotation = rotation(event);
			float rotation = nowRotation - oldRotation;// 相对于最初角度而言
			float rotation2 = nowRotation - moveRotation;// 相对于每次移动角度而言
			imgRotation += rotation2;
			moveRotation = nowRotation;
			// desP is centerP itself, so after initCenterPoint refreshes it the distance rr is
			// zero and dpoint does not move; the pivot stays one point for the whole gesture.
			rotateDpoint(centerP, rotation2);
			// The matrix turns by the angle measured from pointer-down, applied to savedMatrix,
			// while imgRotation adds only the change since the previous move.
			matrix1.postRotate(rotation, centerP.x, centerP.y);
			matrix.set(matrix1);
		} else if (mode == DRAG) {
			matrix1.set(savedMatrix);
			// Touch down at (100,100), then moves to (110,105) and (130,120): dpoint gains (10,5)
			// then (20,15), and matrix gets translate (30,20) from startP, so both agree.
			dpoint.x += event.getX() - begMoveP.x;
			dpoint.y += event.getY() - begMoveP.y;
			moveDpoint.x+=event.getX() - begMoveP.x;
			moveDpoint.y+=event.getY() - begMoveP.y;
			matrix1.postTranslate(event.getX() - startP.x, event.getY()
					- startP.y);
			matrix.set(matrix1);
			begMoveP.set(event.getX(), event.getY());
		}
	}

	public void setRatate(float rat, TouchImageView t) {
		initCenterPoint();
		// Saving matrix first makes the turn build on the current state.
		savedMatrix.set(matrix);
		matrix1.set(savedMatrix);
		matrix1.postRotate(rat, centerP.x, centerP.y);
		matrix.set(matrix1);
		// Turning about the centre leaves dpoint where it is; hit testing follows imgRotation.
		imgRotation += rat;
		addBackList(t, false, 3);
	}

	/**
	 * Moves dpoint as if the image centre were turned rotation2 degrees about desP. Example: desP
	 * (0,0), centre (10,0), rotation2 90 gives rr 10, rotation 0 and r 90, so dpoint shifts by
	 * (-10, 10) and the centre ends at (0,10).
	 */
	public void rotateDpoint(PointF desP, float rotation2) {
		initCenterPoint();
		// 偏移向量的长度(两个中心点坐标之间的距离)
		double rr = Math.sqrt(Math.pow((centerP.x - desP.x), 2)
				+ Math.pow((centerP.y - desP.y), 2));
		float rotation = rotation(centerP, desP);// centerP相对于desP的角度
		// The remainder keeps the sign of its input, which sin and cos handle the same as the
		// wrapped angle.
		float r = (rotation + rotation2) % 360;
		// 旋转前的y方向分量
		double rsy = rr * sin(rotation);
		// 旋转前的x方向分量
		double rsx = rr * cos(rotation);
		// 计算偏移量
		double ryy = rr * sin(r) - rsy;
		double rxx = rr * cos(r) - rsx;
		// 按偏移量移动dpoint
		dpoint.x += rxx;
		dpoint.y += ryy;
		initCenterPoint();
	}

	/**
	 * 获取触摸点中心点的坐标
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// With one pointer the point is left unchanged.
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	public void doMove() {

	}

	public void doRotate() {

	}

	/**
	 * Turns the offset from the centre back by imgRotation and compares its parts with half the
	 * scaled width and height. Example: a 200x100 image at scale 1 turned 90 degrees, touched 40
	 * px below centre, gives angle 90 and r 0, so rxx 40 is under 100 and ryy 0 is under 50:
	 * inside. Points exactly on an edge count as outside.
	 */
	public boolean isInView(float x, float y) {
		initCenterPoint();
		// 触摸点与中心点之间的距离
		double rr = Math.sqrt(Math.pow((centerP.x - x), 2)
				+ Math.pow((centerP.y - y), 2));
		float rotation = rotation(new PointF(x, y), centerP);// 触摸点相对于centerP的角度
		float r = (rotation - imgRotation) % 360;
		double ryy = Math.abs(rr * sin(r));
		double rxx = Math.abs(rr * cos(r));
		if (ryy < getHeight() / 2 && rxx < getWidth() / 2) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInView(PointF pointF) {
		return isInView(pointF.x, pointF.y);
	}

	/**
	 * 触屏两个手指之间的距离
	 */
	private float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		// With fewer than two pointers the distance is 0.
		if (event.getPointerCount() > 1) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两个手指连线的角度
	 */
	private float rotation(MotionEvent event) {
		// Reads pointers 0 and 1, so it expects two fingers down, as in ZOOM.
		return rotation(new PointF(event.getX(0), event.getY(0)), new PointF(
				event.getX(1), event.getY(1)));
	}

	/**
	 * 根据dpoint和图片当前宽高计算中心点centerP
	 */
	public void initCenterPoint() {
		// Example: dpoint (340,810) and a 400x300 bitmap at dscale 1.5 give a centre of (640,
		// 1035).
		centerP.set(dpoint.x + getWidth() / 2, dpoint.y + getHeight() / 2);
	}

	/**
	 * 返回向量 p2->p1 相对x轴正方向的角度(度)
	 */
	private float rotation(PointF p1, PointF p2) {
		double x = p1.x - p2.x;
		double y = p1.y - p2.y;
		// The result runs from -180 to 180 degrees; with screen y pointing down, growing angles
		// turn clockwise on screen.
		double radian = Math.atan2(y, x);
		return (float) Math.toDegrees(radian);
	}

	private double toRadians(double angdeg) {
		return Math.toRadians(angdeg);
	}

	public float getWidth() {
		// The size ignores rotation; isInView compares against it in the image's own frame.
		return flag==0?bitmap.getWidth()*dscale:bitmap1.getWidth()*dscale;
	}

	public float getHeight() {
		return flag==0?bitmap.getHeight()*dscale:bitmap1.getHeight()*dscale;
	}

	private double sin(double angdeg) {
		return Math.sin(toRadians(angdeg));
	}

	private double cos(double angdeg) {
		return Math.cos(toRadians(angdeg));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getZ_Index() {
		return z_Index;
	}

	public void setZ_Index(int z_Index) {
		this.z_Index = z_Index;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getBitmap1() {
		return bitmap1;
	}

	public Bitmap getBitmapback() {
		if (bitmap1 == null) {
			bitmap1 = bitmap;
		}
		return bitmap1;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setBitmap1(Bitmap bitmap1) {
		this.bitmap1 = bitmap1;
	}

	/**
	 * Only 0 or 1 change anything; any other value leaves both bitmaps and flag as they were.
	 */
	public void setBitmap(Bitmap bitmap, int flag) {
		if (flag == 0) {
			this.bitmap = bitmap;
			this.flag=flag;
		} else if (flag == 1) {
			this.bitmap1 = bitmap;
			this.flag=flag;
		}
	}

	public float getOldRotation() {
		return oldRotation;
	}

	public void setOldRotation(float oldRotation) {
		this.oldRotation = oldRotation;
	}

	public float getImgRotation() {
		return imgRotation;
	}

	public void setImgRotation(float imgRotation) {
		this.imgRotation = imgRotation;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getColorValue() {
		return colorValue;
	}

	public void setColorValue(int colorValue) {
		this.colorValue = colorValue;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public Matrix getSavedMatrix() {
		return savedMatrix;
	}

	public void setSavedMatrix(Matrix savedMatrix) {
		this.savedMatrix = savedMatrix;
	}

	public Matrix getMatrix1() {
		return matrix1;
	}

	public void setMatrix1(Matrix matrix1) {
		this.matrix1 = matrix1;
	}

	public PointF getDpoint() {
		return dpoint;
	}

	public void setDpoint(PointF dpoint) {
		this.dpoint = dpoint;
	}

	public PointF getCenterP() {
		return centerP;
	}

	public void setCenterP(PointF centerP) {
		this.centerP = centerP;
	}

	public PointF getStartP() {
		return startP;
	}

	public void setStartP(PointF startP) {
		this.startP = startP;
	}

	public PointF getBegMoveP() {
		return begMoveP;
	}

	public void setBegMoveP(PointF begMoveP) {
		this.begMoveP = begMoveP;
	}

	public float getOldDist() {
		return oldDist;
	}

	public void setOldDist(float oldDist) {
		this.oldDist = oldDist;
	}

	public float getMoveDist() {
		return moveDist;
	}

	public void setMoveDist(float moveDist) {
		this.moveDist = moveDist;
	}

	public float getDscale() {
		return dscale;
	}

	public void setDscale(float dscale) {
		this.dscale = dscale;
	}

	public float getMoveRotation() {
		return moveRotation;
	}

	public void setMoveRotation(float moveRotation) {
		this.moveRotation = moveRotation;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public boolean isDraw() {
		return isDraw;
	}

	public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}

	/**
	 * 将当前状态的副本加入撤销列表，列表最多保留20条
	 */
	public void addBackList(TouchImageView t, boolean isNewAdd, int operationType) {
		// Drops the oldest entry once 20 are held, so after the add the list holds at most 20.
		if (t.backList.size() > 19) {
			t.backList.remove(0);
		}
		// setMoveDpoint accepts null, so a fresh point is made before copying.
		if (moveDpoint==null) {
			moveDpoint=new PointF();
		}
		TouchModel tm=new TouchModel();
		// Matrices, the colour matrix and the points go into new objects, so later gestures that
		// change these fields in place do not alter the stored snapshot.
		Matrix m=new Matrix();
		m.set(savedMatrix);
		tm.setSavedMatrix(m);
		Matrix m1=new Matrix();
		m1.set(matrix1);
		tm.setMatrix1(m1);
		Matrix m2=new Matrix();
		m2.set(matrix);
		tm.setMatrix(m2);
		tm.setId(id);
		tm.setZ_Index(z_Index);
		tm.setOperationType(operationType);
		tm.setFlag(flag);
		tm.setDraw(isDraw);
		ColorMatrix cm=new ColorMatrix();
		cm.set(mAllMatrix);
		tm.setmAllMatrix(cm);
		tm.setBitmap(bitmap);
		tm.setBrightness(brightness);
		tm.setContrast(contrast);
		tm.setColorValue(colorValue);
		tm.setFilter(filter);
		tm.setNewAdd(isNewAdd);
		tm.setDscale(dscale);
		PointF bp=new PointF();
		bp.set(begMoveP);
		tm.setBegMoveP(bp);
		PointF mP=new PointF();
		mP.set(moveDpoint);
		tm.setMoveDpoint(mP);
		tm.setImgRotation(imgRotation);
		tm.setMoveRotation(moveRotation);
		tm.setMoveDist(moveDist);
		tm.setOldDist(oldDist);
		tm.setOldRotation(oldRotation);
		PointF p2=new PointF();
		p2.set(startP.x, startP.y);
		tm.setStartP(p2);
		PointF p3=new PointF();
		p3.set(dpoint.x, dpoint.y);
		tm.setDpoint(p3);
		PointF p4=new PointF();
		p4.set(centerP.x, centerP.y);
		tm.setCenterP(p4);
		t.backList.add(tm);
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public PointF getMoveDpoint() {
		return moveDpoint;
	}

	public void setMoveDpoint(PointF moveDpoint) {
		this.moveDpoint = moveDpoint;
	}

	public ColorMatrix getmAllMatrix() {
		return mAllMatrix;
	}

	public void setmAllMatrix(ColorMatrix mAllMatrix) {
		this.mAllMatrix = mAllMatrix;
	}

}
