/*
 * Image view that paints its drawable through a BitmapShader clipped to one of three shapes: a
 * circle, a rectangle rounded only on its top corners, or a padded rectangle whose corners can
 * each be left square. The shape type and sizing mode come from XML attributes or setters.
 * onMeasure fixes the view size from them, and onDraw scales the bitmap to cover that size and
 * fills the shape with it. Circle drawing uses the diameter and radius recorded during measure.
 * Only the type and corner radius are kept across instance-state saves.
 */
package ks.cm.antivirus.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.alterel.security.res.R;
import com.drarivik.log.AppLog;

public class RoundImageView extends ImageView {
	
	/**
	 * Shape types; setType turns any other value into TYPE_CIRCLE.
	 */
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	public static final int TYPE_BORDER = 2;
	
	/**
	 * Sizing modes for the non-circle types; setMode turns unknown values into
	 * MODE_ADAPT_ACCORDING_TO_WIDTH.
	 */
	public static final int MODE_ADAPT_ACCORDING_TO_WIDTH = 0;
	public static final int MODE_ADAPT_FROM_VIEW_CENTER = 1;

	private int type = TYPE_ROUND;
	private int mode = MODE_ADAPT_ACCORDING_TO_WIDTH;
	
	private BitmapShader shader;
	
	/**
	 * Corner radius in pixels; the XML attribute already gives pixels, while setBorderRadius
	 * converts from dp.
	 */
	private int borderRadius;
	private RectF bounds;
	/**
	 * Set only in onMeasure when the type is circle; onDraw uses them to scale and place the
	 * circle.
	 */
	private int circleRadius; 
	private int diameter;
	
	/**
	 * Per-corner switches used only by TYPE_BORDER, where true draws that corner square; the
	 * setters do not invalidate, so a change appears at the next redraw.
	 */
	boolean ignoreLeftTop = false;
	boolean ignoreLeftBottom = false;
	boolean ignoreRightBottom = false;
	boolean ignoreRightTop = false;
	
	private Matrix matrix;
	private Paint paint;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
		
		// The default of 10 pixels stays if reading the attributes throws, along with the field
		// defaults for type and mode.
		borderRadius = 10;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		
		try
        {
            final int radius = a.getDimensionPixelSize(R.styleable.RoundImageView_round_radius, 10);
            final int mode = a.getInteger(R.styleable.RoundImageView_round_mode, MODE_ADAPT_ACCORDING_TO_WIDTH);
			final int type = a.getInteger(R.styleable.RoundImageView_round_type, TYPE_ROUND);
			this.borderRadius = radius;
			this.setMode(mode);
			this.setType(type);
        } catch (Exception e) {
            AppLog.debug("RoundImageView", e.getMessage());
        } finally {
            a.recycle();
        }
	}

	public RoundImageView(Context context) {
		this(context, null);
	}
	
	public void setIgnoreLeftTop(boolean ignore){
		ignoreLeftTop = ignore;
	}
	public void setIgnoreLeftBottom(boolean ignore){
		ignoreLeftBottom = ignore;
	}
	public void setIgnoreRightBottom(boolean ignore){
		ignoreRightBottom = ignore;
	}
	public void setIgnoreRightTop(boolean ignore){
		ignoreRightTop = ignore;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(type == TYPE_CIRCLE){
			diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
			circleRadius = diameter / 2;
			setMeasuredDimension(diameter, diameter);
		}else{
			if(mode == MODE_ADAPT_ACCORDING_TO_WIDTH){
				int measuredWidth = getMeasuredWidth();
				setMeasuredDimension(measuredWidth, (int)(measuredWidth * 0.3237));
			}else{
				setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(null == getDrawable()) 
			return;
		
		Drawable drawable = getDrawable();
		if(null != drawable){
			Bitmap b = null;
			if(drawable instanceof BitmapDrawable){
				b = ((BitmapDrawable)drawable).getBitmap();
			}else{
				// Drawables that are not bitmaps are rendered into a new ARGB bitmap at their
				// intrinsic size on every draw, with at least 1x1 for drawables that report no
				// size.
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				if(w <= 0) w = 1;
				if(h <= 0) h = 1;
				
				b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvasDrawable = new Canvas(b);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(canvasDrawable);
			}
			if(null != b){
				shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				// The scale makes the bitmap cover the shape. For a circle, the bitmap's shorter
				// side is scaled to the diameter. Round and border use the larger axis ratio: a
				// 100x50 bitmap in a 300x300 view gets max(3, 6) = 6, becoming 600x300 and cropped
				// at the right, since the shader is never translated.
				float scale = 1.0f;
				if(type == TYPE_CIRCLE){
					int bSize = Math.min(b.getWidth(), b.getHeight()) ;
					scale = (diameter * 1.0f / bSize);
				}else if(type == TYPE_ROUND){
					if(b.getWidth() != getWidth() || b.getHeight() != getHeight()){
						float scaleX = getWidth() * 1.0f / b.getWidth();
						float scaleY = getHeight() * 1.0f / b.getHeight();
						scale = Math.max(scaleX, scaleY);
					}
				}else if(type == TYPE_BORDER){
					if(b.getWidth() != getWidth() || b.getHeight() != getHeight()){
						float scaleX = getWidth() * 1.0f / b.getWidth();
						float scaleY = getHeight() * 1.0f / b.getHeight();
						scale = Math.max(scaleX, scaleY);
					}
				}
				matrix.setScale(scale, scale);
				shader.setLocalMatrix(matrix);
				paint.setShader(shader);
			}
		}
		
		if(type == TYPE_ROUND){
			Path path = new Path();
			
			// Fills the whole view with only the top-left and top-right corners rounded; padding
			// is not applied.
			bounds = new RectF(0, 0, getWidth(), getHeight());
			path.addRoundRect(bounds, new float[]{
					borderRadius, borderRadius,//top-left
					borderRadius, borderRadius,//top-right
					0, 0,//right-bottom
					0, 0//left-bottom
			}, Path.Direction.CCW);
			canvas.drawPath(path, paint);
		}else if(type == TYPE_BORDER){
			Path path = new Path();
			
			// The border shape is inset by the padding, while the shader stays aligned to the
			// view's top-left corner.
			bounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			path.addRoundRect(bounds, new float[]{
					ignoreLeftTop?0:borderRadius, ignoreLeftTop?0:borderRadius,//top-left
					ignoreRightTop?0:borderRadius, ignoreRightTop?0:borderRadius,//top-right
					ignoreRightBottom?0:borderRadius, ignoreRightBottom?0:borderRadius,//right-bottom
					ignoreLeftBottom?0:borderRadius, ignoreLeftBottom?0:borderRadius//left-bottom
			}, Path.Direction.CW);
			canvas.drawPath(path, paint);
		}else{
			// The circle is centred at (radius, radius), filling the top-left square whose side is
			// the diameter.
			canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(type == TYPE_ROUND){
			bounds = new RectF(0, 0, w, h);
		}else if(type == TYPE_BORDER){
			bounds = new RectF(0, 0, w, h);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The parent state is wrapped in a Bundle along with type and radius; mode and the corner
		// switches keep their constructed values on restore.
		Bundle bundle = new Bundle();
		bundle.putParcelable("state_instance", super.onSaveInstanceState());
		bundle.putInt("state_type", type);
		bundle.putInt("state_border_radius", borderRadius);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only Bundles are unpacked; the type is assigned directly, with no layout request.
		if(state instanceof Bundle){
			Bundle bundle = (Bundle)state;
			super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
			type = bundle.getInt("state_type");
			borderRadius = bundle.getInt("state_border_radius");
		}else{
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Sets the corner radius, given in dp.
	 */
	public void setBorderRadius(int radius) {
		// For example, 8 dp on a density-2.0 screen becomes 16 pixels, with fractions truncated;
		// no redraw happens when the value is unchanged.
		int borderInPixels = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
		if(borderRadius != borderInPixels){
			borderRadius = borderInPixels;
			invalidate();
		}
	}

	/**
	 * Unknown values fall back to TYPE_CIRCLE; a relayout is requested because measuring depends
	 * on the type.
	 */
	public void setType(int type) {
		if(this.type != type){
			this.type = type;
			if(this.type != TYPE_ROUND 
					&& this.type != TYPE_CIRCLE
					&& this.type != TYPE_BORDER){
				this.type = TYPE_CIRCLE;
			}
			requestLayout();
		}
	}

	/**
	 * A relayout is requested because the non-circle height depends on the mode.
	 */
	public void setMode(int mode) {
		if(this.mode != mode){
			this.mode = mode;
			if(this.mode != MODE_ADAPT_FROM_VIEW_CENTER
					&& this.mode != MODE_ADAPT_ACCORDING_TO_WIDTH){
				this.mode = MODE_ADAPT_ACCORDING_TO_WIDTH;
			}
			requestLayout();
		}
	}
}
