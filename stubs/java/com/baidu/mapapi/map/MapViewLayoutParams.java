/* Stand-in for Baidu map SDK's MapViewLayoutParams (library not served by Maven Central): where a view sits
 * on the stand-in MapView. The renderer has no projection, so the view is centred on the map (as the
 * marker is) and raised by -yOffset pixels; layoutMode and position are not used. */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends FrameLayout.LayoutParams {
	public enum ELayoutMode {
		mapMode, absoluteMode
	}

	MapViewLayoutParams(int width, int height, int yOffset) {
		super(width, height, Gravity.CENTER);
		bottomMargin = -yOffset;
	}

	public static class Builder {
		private int width = WRAP_CONTENT, height = WRAP_CONTENT, yOffset;

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		/**
		 * Ignored; in the SDK's mapMode the view is pinned to this point.
		 */
		public Builder position(LatLng position) {
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(width, height, yOffset);
		}
	}
}
