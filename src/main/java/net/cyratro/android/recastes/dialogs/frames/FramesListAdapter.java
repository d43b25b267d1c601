/*
 * Renders VideoResult items as rows with a title, an optional author, the URL host and a poster.
 * The poster is a thumbnail loaded by Picasso when the item has one. Otherwise, and also while the
 * thumbnail loads, it is a bitmap generated in getView with the source name drawn at a slant. The
 * owner assigns items directly and supplies the context through setContext, which also creates the
 * inflater. Without a context, no new rows are inflated.
 */
package net.cyratro.android.recastes.dialogs.frames;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.URI;
import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.util.UrlUtils;

/**
 * Frames list adapter.
 */

public final class FramesListAdapter extends BaseAdapter {

    public static interface AdapterHost {
    }

    private AdapterHost host;
    /**
     * Assigned directly by the owning dialog; it must be non-null before the list asks for its
     * count.
     */
    public List<VideoResult> items;
    private Context context;
    private LayoutInflater inflater;

    public FramesListAdapter(AdapterHost host) {
        this.host = host;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when there is no recycled view and setContext has provided an
        // inflater.
        if (v == null && inflater != null) {
            v = inflater.inflate(R.layout.list_item__frame, parent, false);
        }

        VideoResult item = (VideoResult) getItem(position);

        if (v == null || item == null) return v;

        String url = item.getUrl();
        URI uri = null;

        // URI.create throws on a malformed URL; uri then stays null, and the row falls back to the
        // raw URL for its title and hides the host label.
        try {
            uri = url != null ? URI.create(url) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvTitle = (TextView) v.findViewById(R.id.title);
        String title = item.getTitle();

        // A missing title is derived by UrlUtils.fileName, from the parsed path when the URL
        // parsed and from the raw URL string when it did not.
        if (TextUtils.isEmpty(title)) {
            if (uri != null) title = UrlUtils.fileName(uri.getPath(), true);
            else title = UrlUtils.fileName(url, true);
        }

        tvTitle.setText(title);

        TextView tvAuthor = (TextView) v.findViewById(R.id.sub_title);

        if (item.author != null) {
            tvAuthor.setText(item.author);
            tvAuthor.setVisibility(View.VISIBLE);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }

        TextView tvAdditional = (TextView) v.findViewById(R.id.additional);

        // The host line is only shown when the URL parsed.
        if (uri != null) {
            tvAdditional.setText(uri.getHost());
            tvAdditional.setVisibility(View.VISIBLE);
        } else {
            tvAdditional.setVisibility(View.GONE);
        }

        ImageView poster = (ImageView) v.findViewById(R.id.poster);
        String srcName = item.sourceName;
        Bitmap previewImage = null;

        // If the item has no source name, the URL host is used instead. When neither exists, no
        // preview bitmap is drawn.
        if (TextUtils.isEmpty(srcName) && uri != null && !TextUtils.isEmpty(uri.getHost()))
            srcName = uri.getHost();

        if (!TextUtils.isEmpty(srcName)) {
            Resources res = context.getResources();
            int w = res.getDimensionPixelSize(R.dimen.frames_item_preview_width);
            int h = res.getDimensionPixelSize(R.dimen.frames_item_preview_height);

            // A new preview bitmap is created on every bind, sized from the preview dimension
            // resources.
            previewImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(previewImage);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, w, h);

            paint.setColor(context.getResources().getColor(R.color.preview_background));
            canvas.drawRect(rect, paint);

            paint.setColor(context.getResources().getColor(R.color.preview_text));
            paint.setTextSize(30);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);

            // The text is centred by measuring it, then shifting left and top by half the free
            // space. For example, with w = 300 and a text width of 100, left becomes (300 - 100) /
            // 2 = 100. Only left and top are used afterwards.
            RectF bounds = new RectF(rect);
            bounds.right = paint.measureText(srcName, 0, srcName.length());
            bounds.bottom = paint.descent() - paint.ascent();
            bounds.left += (rect.width() - bounds.right) / 2.0f;
            bounds.top += (rect.height() - bounds.bottom) / 2.0f;

            paint.setShadowLayer(context.getResources().getDimensionPixelSize(R.dimen.frames_item_preview_shadow_radius),
                                   context.getResources().getDimensionPixelSize(R.dimen.frames_item_preview_shadow_radius),
                                   context.getResources().getDimensionPixelSize(R.dimen.frames_item_preview_shadow_radius),
                                   Color.BLACK);

            // The canvas is rotated around its centre by an angle proportional to the aspect
            // ratio. For example, with w = 200 and h = 100, the angle is -45 * 0.5 = -22.5
            // degrees, which is counter-clockwise.
            canvas.rotate(-45 * ((float) h / w), w / 2, h / 2);
            // drawText takes a baseline, and ascent is negative, so top minus ascent puts the top
            // of the text at bounds.top.
            canvas.drawText(srcName, bounds.left, bounds.top - paint.ascent(), paint);
        }

        String thumb = item.thumbnail;
        // previewImage is still null when no source name was found, so this drawable then shows
        // nothing.
        BitmapDrawable previewDrawable = new BitmapDrawable(context.getResources(), previewImage);

        if (thumb != null && !thumb.isEmpty()) {
            // The generated preview acts as the placeholder until the thumbnail arrives.
            Picasso.with(context)
                    .load(thumb)
                    .placeholder(new BitmapDrawable(context.getResources(), previewImage))
                    .into(poster);
        } else {
            // a recycled row may still wait for the picture of the item it showed before
            Picasso.with(context).cancelRequest(poster);
            poster.setImageDrawable(previewDrawable);
        }

        return v;
    }

    /**
     * The dialog calls this on attach and detach. Passing null drops the inflater too, so getView
     * stops inflating rows until a new context arrives.
     */
    public final void setContext(Context context) {
        this.context = context;

        if (this.context != null) inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        else inflater = null;
    }

}
