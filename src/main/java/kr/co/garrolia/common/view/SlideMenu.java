/*
 * A RelativeLayout panel that slides into view within a container and back out. The constructor
 * places it, works out a home position and slide offset, may create a dimming mask that closes the
 * menu when tapped, and adds itself to the container. open and close each run a 300 ms translate
 * animation and move the view to its final spot only when the animation ends. status goes from
 * CLOSE to MOVE to OPEN and back, so calls made during a move are ignored. Subclasses fill in
 * setLayout, onOpened and onClosed.
 */
package kr.co.garrolia.common.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Layout;

public class SlideMenu extends RelativeLayout {
	/**
	 * The only named direction; any other value gives no horizontal offset.
	 */
	public static final int SLIDE_LEFT_IN = 0x00;
	
	public static final int OPEN = 0x01;
	public static final int CLOSE = 0x02;
    /**
     * Status while an animation is running; neither open nor close acts in this state.
     */
    public static final int MOVE = 0x03;
	
	protected int slide = SLIDE_LEFT_IN;
    protected ViewGroup parent;

	protected int gravity;
	protected boolean fix;
	
	/**
	 * Closed position; the open position adds deltaX and deltaY to it. deltaY stays 0 in this
	 * class.
	 */
	protected int posX = 0;
	protected int posY = 0;
	
	protected int deltaX = 0;
	protected int deltaY = 0;
	
	public int status = CLOSE;

	private RelativeLayout maskLayout;
	
	public SlideMenu(Context context, ViewGroup container, int gravity, boolean isFix, int x, int y, int w, int h, int slideDirection,  boolean mask) {
		super(context);
		this.parent = container;
		this.gravity = gravity;
		this.fix = isFix;
		// isFix is passed as all four fix flags.
		setLayoutParams(ControlUtil.getConvertLayoutParams(x, y, w, h, container, gravity, fix, fix, fix, fix));
		
		if (slideDirection == SLIDE_LEFT_IN) {
			// The closed spot is one full width left of zero, and opening adds that width back:
			// for width 300, posX is -300 and the open x is 0.
			this.deltaX = ControlUtil.getControlWidth(this);
			this.posX = -this.deltaX;
		}
		else {
			// With no offset, open and close only toggle status and the mask without moving the
			// panel.
			this.posX = ControlUtil.getControlX(this);
		}
		this.posY = ControlUtil.getControlY(this);
		
		if (mask) {
			// semi-transparent overlay that closes the menu when tapped
			this.maskLayout = Layout.createLayout(null, context, container, ControlUtil.getConvertRateLayoutParams(0, 0, ControlUtil.bWidth, ControlUtil.bHeight), 0x55000000);
			this.maskLayout.setVisibility(View.INVISIBLE);
			this.maskLayout.setClickable(true);
			this.maskLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		}
		
		container.addView(this);
		
		// Runs last, once the panel has its layout params and is in the container.
		setLayout();
	}
	
	protected void setLayout() {
		
	}
	
	protected void onOpened() {
		
	}
	
	protected void onClosed() {
		
	}
	
	public boolean isOpen() {
		return this.status == OPEN;
	}
	
	public boolean isClose() {
		return this.status == CLOSE;
	}
	
	public void open() {
		if (isClose()) {
			this.status = MOVE;
			
			// The translation is only visual and has no fill-after; the real position changes in
			// onAnimationEnd.
			TranslateAnimation ta = new TranslateAnimation(0, this.deltaX, 0, this.deltaY);
	        ta.setDuration(300);
	        ta.setFillEnabled(true);
	        ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Set before onOpened, so subclasses see isOpen() as true.
					SlideMenu.this.status = OPEN;
					
					Log.d("....", "..." + ControlUtil.getControlX(SlideMenu.this) + ", " + SlideMenu.this.deltaX);
					
					ControlUtil.setControlPosition(SlideMenu.this, SlideMenu.this.posX + SlideMenu.this.deltaX, SlideMenu.this.posY + SlideMenu.this.deltaY);

					Log.d("....", "..." + ControlUtil.getControlX(SlideMenu.this) + ", " + SlideMenu.this.deltaX);
					
					onOpened();
				}
			});
	        startAnimation(ta);
	        
	        if (this.maskLayout != null) {
	        	// The mask fades in over the same 300 ms as the slide.
	        	this.maskLayout.setVisibility(View.VISIBLE);
	        	this.maskLayout.setClickable(true);
	
	        	AlphaAnimation aa = new AlphaAnimation(0, 1);
	        	aa.setDuration(300);
	        	aa.setFillAfter(true);
	        	this.maskLayout.startAnimation(aa);
	        }
		}
	}
	
	public void close() {
		if (isOpen()) {
			this.status = MOVE;
			
			// Reverses the open offset, moving from the open spot back to posX and posY.
			TranslateAnimation ta = new TranslateAnimation(0, -this.deltaX, 0, -this.deltaY);
	        ta.setDuration(300);
	        ta.setFillEnabled(true);
	        ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					SlideMenu.this.status = CLOSE;
					
					// The mask stays clickable during the close, but a tap then does nothing
					// because status is MOVE.
					if (SlideMenu.this.maskLayout != null) {
						SlideMenu.this.maskLayout.setVisibility(View.INVISIBLE);
						SlideMenu.this.maskLayout.setClickable(false);
					}
					
					ControlUtil.setControlPosition(SlideMenu.this, SlideMenu.this.posX, SlideMenu.this.posY);
					
					onClosed();
				}
			});
	        startAnimation(ta);
	        if (this.maskLayout != null) {
	        	AlphaAnimation aa = new AlphaAnimation(1, 0);
	        	aa.setDuration(300);
	        	aa.setFillAfter(true);
	        	this.maskLayout.startAnimation(aa);
	        }
		}
	}
	
}
