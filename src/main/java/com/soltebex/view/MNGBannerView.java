/*
 * A layout container that reads its size, a placement id and an alignment from XML attributes,
 * asks SolteBexFactory for a banner, and adds the loaded ad view as a child. When either dimension
 * is match_parent, the request waits for the first layout pass and uses the measured size instead.
 * The factory is kept in a field so its memory can be released when the view leaves the window.
 */
package com.soltebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.soltebex.SolteBexFactory;
import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGUtils;

public class MNGBannerView extends RelativeLayout implements MNGBannerListener {

	/**
	 * The order matters: index 0 is read as the width and index 1 as the height in the
	 * constructor.
	 */
	private static final int[] DEFAULT_ATTRS = new int[] {
			android.R.attr.layout_width, android.R.attr.layout_height };

	private String gravity_top = "top";
	private int width;
	private int height;
	private String placementId;
	private String gravity;
	private SolteBexFactory bannerFactory;
	private final String TAG = SolteBexFactory.class.getSimpleName();

	public MNGBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray defaultAttrs = context.obtainStyledAttributes(attrs,
					DEFAULT_ATTRS);
			width = defaultAttrs.getLayoutDimension(0, LayoutParams.MATCH_PARENT);
			height = defaultAttrs.getLayoutDimension(1, LayoutParams.MATCH_PARENT);
			defaultAttrs.recycle();
			placementId = attrs.getAttributeValue(MNGConstants.PACK_NAME,
					"bannerPlacemntId");
			gravity = attrs.getAttributeValue(MNGConstants.PACK_NAME,
					"bannerAdjuste");
			// Without a placement id the constructor stops here, so no layout listener is added
			// and no banner is ever requested.
			if (placementId == null) {
				Log.e(TAG,
						"banner_placement_id must be set to banner placement id");
				return;
			}
			// Only the exact value "top" gives top alignment. Any other value aligns to the
			// bottom, and a missing value defaults to the top.
			if (gravity != null) {
				if (gravity.equals(gravity_top))
					setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				else
					setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			} else {
				setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			}
		}
		// When attrs is null, width and height stay 0 rather than MATCH_PARENT, so this branch
		// runs at once, and createBanner then does nothing because placementId is null.
		if (height != LayoutParams.MATCH_PARENT && width != LayoutParams.MATCH_PARENT) {
			createBanner(getContext());
		} else {
			// Size is only known after layout, so wait for it before creating the banner
			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so the banner is created only once, on
					// the first layout pass.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (height == LayoutParams.MATCH_PARENT) {
						height = getHeight();
					}
					if (width == LayoutParams.MATCH_PARENT) {
						width = getWidth();
					}
					createBanner(getContext());
				}
			});
		}
	}

	private void createBanner(Context context) {
		if (placementId != null) {
			// For WRAP_CONTENT the size falls back to the default 320 by 50 dp, converted to
			// pixels.
			if (height == LayoutParams.WRAP_CONTENT)
				height = (int) MNGUtils.convertDpToPixel(
						MNGConstants.DEFAULT_HEIGHT, context);
			if (width == LayoutParams.WRAP_CONTENT)
				width = (int) MNGUtils.convertDpToPixel(
						MNGConstants.DEFAULT_WIDTH, context);
			bannerFactory = new SolteBexFactory(context);
			bannerFactory.setPlacementId(placementId);
			bannerFactory.setBannerListener(this);
			// The frame takes dp, so the pixel sizes are converted back before they are passed in.
			bannerFactory.createBanner(new MNGFrame(
					(int) MNGUtils.convertPixelsToDp(width, context),
					(int) MNGUtils.convertPixelsToDp(height, context)));
		}
	}

	@Override
	public void bannerDidLoad(View adView) {
		// Each successful load adds one more child, and views added earlier are not removed here.
		addView(adView);

	}

	@Override
	public void bannerDidFail(Exception adsException) {
		MNGDebugLog.e(TAG, "bannerDidFail " + adsException.toString());
	}

	@Override
	protected void onDetachedFromWindow() {
		// bannerFactory is still null if no placement id was given or the first layout never
		// happened.
		if (bannerFactory != null) {
			bannerFactory.releaseMemory();
		}
		super.onDetachedFromWindow();

	}
}
