/*
 * Flattens a stream collection into a list of type headers followed by named stream rows and
 * renders them for a list view. The constructor fills the row list once via populate, getView
 * binds each row and tags its controls with the row position, and onClick reads that tag back to
 * find the stream. Tapping a title plays the stream directly, while the menu button opens a popup
 * whose choices are forwarded to the QualityChooserActions listener.
 */
package net.cyratro.android.recastes.qualitychooser;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

import net.cyratro.android.recastes.R;
import net.cyratro.android.videoapputilites.hls.HlsAttributes;
import net.cyratro.android.videoapputilites.chromecast.queue.CastQueue;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo;
import net.cyratro.android.videoapputilites.media.stream.StreamInfo.StreamType;
import net.cyratro.android.videoapputilites.util.UrlUtils;

public final class QualityChooserAdapter extends BaseAdapter implements View.OnClickListener {
	
	private String TAG = "QualityChooserAdapter";
	private Context context;
	private LayoutInflater inflater;
	private List<QualityItem> items; 
	
	 /**
	  * Receives the play, copy, download and queue requests from both the title tap and the popup
	  * menu.
	  */
	 QualityChooserActions listener;
	private StreamCollection video;

	public QualityChooserAdapter(Context context, QualityChooserActions listener, StreamCollection video) {
		this.context = context;
		this.listener = listener;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<QualityItem>();
		this.video = video;
		populate();
	}
	
	@Override
	public final boolean hasStableIds() { return true; }

	@Override
	public final boolean areAllItemsEnabled() { return false; }
	
	/**
	 * Header rows report disabled so the list won't treat them as selectable; areAllItemsEnabled
	 * returning false is what makes the list consult this for each row.
	 */
	@Override
	public final boolean isEnabled(int position) {
		QualityItem item = items.get(position);
		return !item.isHeader;
	}

	@Override
	public final int getCount() { return items.size(); }

	@Override
	public final Object getItem(int position) { return items.get(position); }

	@Override
	public final long getItemId(int position) { return position; }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled across headers and streams, so both branches below set every view's
		// visibility rather than rely on the layout defaults.
		if(convertView == null) convertView = inflater.inflate(R.layout.list_item__quality_chooser, parent, false);
		
		QualityItem item = items.get(position);
		
		TextView tvHeader = (TextView)convertView.findViewById(R.id.header);
		TextView tvTitle = (TextView)convertView.findViewById(R.id.item_title);
		ImageButton ibtnMenu = (ImageButton)convertView.findViewById(R.id.item_menu);
		
		if(item.isHeader) {
			tvHeader.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
			ibtnMenu.setVisibility(View.GONE);
			tvHeader.setText(item.text);
		}
		else {
			tvHeader.setVisibility(View.GONE);
			tvTitle.setVisibility(View.VISIBLE);
			ibtnMenu.setVisibility(View.VISIBLE);
			
			tvTitle.setText(item.text);
			tvTitle.setOnClickListener(this);
			// The position tag is how onClick maps a tapped view back to its row; it is rewritten
			// on each bind because a recycled view may have held another position.
			tvTitle.setTag(Integer.valueOf(position));
			ibtnMenu.setOnClickListener(this);
			ibtnMenu.setTag(Integer.valueOf(position));
		}
		return convertView;
	}
	
	/**
	 * Builds one header per stream type with a non-empty list, then one row per stream in that
	 * list, in key set order. A display name comes from the stream's own name, then for HLS
	 * streams the playlist attributes name, resolution, codecs or bandwidth, then the bitrate,
	 * then the file name from the URL; for example an unnamed non-HLS stream with bitrate 1500
	 * shows as 1500.
	 */
	private void populate() {
		items.clear();
		for(StreamType type : video.streamsByType.keySet()) {
			List<StreamInfo> sublist = video.streamsByType.get(type);
			if(sublist != null && sublist.size() > 0) {
				items.add(new QualityItem(type.toString().toUpperCase()));
				for(int i = 0; i < sublist.size(); i++) {
					StreamInfo si = sublist.get(i);
					String name = si.name;
					if(si.type == StreamType.HLS && si.hlsStream != null &&
							(name == null || name.isEmpty())) {
						final HlsAttributes attrs = si.hlsStream.attributes;
						if(attrs != null) {
							if(attrs.name != null) { name = attrs.name; }
							else if(attrs.resolution != null) { name = attrs.resolution; }
							else if(attrs.codecs != null) { name = attrs.codecs; }
							else if(attrs.bandwidth != null && attrs.bandwidth > 0) { name = "Bandwidth " + attrs.bandwidth; }
						}
					}
					// Reached for streams still unnamed after the HLS step, including HLS streams
					// whose attributes had no usable field.
					if(name == null || name.isEmpty()) {
						if(si.bitrate != null && si.bitrate > 0) {
							final int bitrate = si.bitrate;
							// 99999 and 99998 are marker values rather than real bitrates
							name = bitrate == 99999 ? "Auto" : bitrate ==
									99998 ? "restored HD" : String.valueOf(bitrate);
						} else {
							// extract file name from url
							name = UrlUtils.fileName(si.url, true);
						}
					}
					// indexOf matches by equals, so a stream not found in video.streams gets -1
					// and equal duplicates share the first position.
					final Integer index = Integer.valueOf(video.streams.indexOf(si));
					items.add(new QualityItem(name, si, index));
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public final void onClick(View view) {
		// The tag set in getView gives the row; the title and the menu button of a row carry the
		// same position.
		final int position = ((Integer)view.getTag()).intValue();
		final StreamInfo stream = items.get(position).stream;
		switch(view.getId()) {
		case R.id.item_title:
			// A direct title tap plays the stream with chooser false.
			listener.playVideo(stream, false);
			break;
		case R.id.item_menu:
			VideoCastManager castManager = VideoCastManager.getInstance();
			CastQueue.getInstance();
			castManager.isConnected();

			// create and show popup menu
			PopupMenu popup = new PopupMenu(context, view);
			MenuInflater inflater = popup.getMenuInflater();
			// The popup's handler closes over the tapped stream, so a later choice applies to the
			// row that opened the menu.
			inflater.inflate(R.menu.item_play, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public final boolean onMenuItemClick(MenuItem item) {
					switch(item.getItemId()) {
					// Play now, play next and add to queue share one branch that calls addToQueue.
					case R.id.action_play_now:
					case R.id.action_play_next:
					case R.id.action_add_to_queue: listener.addToQueue(); break;
					case R.id.action_copy_to_clipboard: listener.copyToClipboard(stream); break;
					case R.id.action_play_in_player: listener.playVideo(stream, false); break;
					case R.id.action_open_with_chooser: listener.playVideo(stream, true); break;
					case R.id.action_download: listener.download(stream); break;
					}
					// Returning true marks the click handled for every item, including ids not
					// matched above.
					return true;
				}
			});
			popup.show();
			break;
		}
	}
}
