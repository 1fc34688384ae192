package com.drarevio.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * @param name "R.<type>.<name>", such as "R.drawable.youyun_point"
     * @return the resource's id in the context's package, 0 when there is none
     */
    public static int getId(Context context, String name) {
        // Fewer than three dot-separated parts throws ArrayIndexOutOfBoundsException; parts past
        // the third are ignored.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
