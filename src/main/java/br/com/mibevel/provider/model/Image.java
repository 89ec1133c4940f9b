/*
 * Describes an image by a direct URL, a sized template and a label, and builds a URL for a
 * requested size.
 */
package br.com.mibevel.provider.model;

import android.support.annotation.Nullable;

public class Image {

    public String ImageUrl;
    public String ImageTag;
    public String Label;

    /**
     * With no template the direct ImageUrl is returned, which may be null; otherwise both
     * placeholders are filled, so "#width#x#height#" with 200 and 100 becomes "200x100".
     */
    @Nullable
    public String getUrl(int width, int height) {
        if (ImageTag == null || ImageTag.isEmpty())
            return ImageUrl;

        return ImageTag.replaceAll("#width#", String.valueOf(width)).replaceAll("#height#", String.valueOf(height));
    }

    public Image() {
    }

    public Image(String imgUrl) {
        ImageUrl = imgUrl;
    }

    @Override
    public String toString() {
        return "Image{" +
                "ImageUrl='" + ImageUrl + '\'' +
                ", ImageTag='" + ImageTag + '\'' +
                ", Label='" + Label + '\'' +
                '}';
    }
}
