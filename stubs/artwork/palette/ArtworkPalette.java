// Stand-in for the artwork colour helper PlayerFragment uses: primary, primary-text and secondary-text colours of the artwork, from androidx.palette.
package artwork.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

public class ArtworkPalette {
    private final Palette.Swatch swatch;

    public ArtworkPalette(Context context, Drawable artwork) {
        Palette.Swatch found = null;
        Bitmap bitmap = toBitmap(artwork);
        if (bitmap != null) {
            found = Palette.from(bitmap).generate().getDominantSwatch();
        }
        swatch = found;
    }

    private static Bitmap toBitmap(Drawable artwork) {
        if (artwork instanceof BitmapDrawable && ((BitmapDrawable) artwork).getBitmap() != null) {
            return ((BitmapDrawable) artwork).getBitmap();
        }
        int width = Math.max(1, artwork.getIntrinsicWidth());
        int height = Math.max(1, artwork.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        artwork.setBounds(0, 0, width, height);
        artwork.draw(canvas);
        return bitmap;
    }

    public int getPrimaryColor() {
        return swatch != null ? swatch.getRgb() : Color.BLACK;
    }

    public int getPrimaryTextColor() {
        return swatch != null ? swatch.getTitleTextColor() : Color.WHITE;
    }

    public int getSecondaryTextColor() {
        return swatch != null ? swatch.getBodyTextColor() : Color.LTGRAY;
    }
}
