/*
 * Builds a themed item menu of up to three buttons with divider lines. The first two buttons
 * appear only if their listeners are given, and the third is always shown. Six Builder
 * constructors cover the listener combinations plus a type code or an isSend flag; fields that are
 * not passed keep their defaults of null, 0 or false. create() inflates the layout, relabels
 * buttons from the flag and the type, hides absent buttons and their dividers, and wires each
 * present button to its listener with the dialog as argument.
 */
package com.rennoren.activity.pomelo_game.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rennoren.activity.pomelo_game.R;

public class TalkThreeItemDialog extends Dialog{

	public TalkThreeItemDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		private OnClickListener oneButtonClickListener;
		private OnClickListener twoButtonClickListener;
		private OnClickListener threeButtonClickListener;
		/**
		 * Only the value 1 changes anything in create: it relabels the first button.
		 */
		private int type;
		
		/**
		 * When true, create relabels the second button.
		 */
		private boolean isSend = false;

		public Builder(Context context, 
				OnClickListener threeButtonClickListener) {
			this.context = context;
			this.threeButtonClickListener = threeButtonClickListener;
		}
		
		public Builder(Context context, OnClickListener oneButtonClickListener,
				OnClickListener threeButtonClickListener) {
			this.context = context;
			this.oneButtonClickListener = oneButtonClickListener;
			this.threeButtonClickListener = threeButtonClickListener;
		}
		
		public Builder(Context context, OnClickListener oneButtonClickListener,
				OnClickListener twoButtonClickListener,
				OnClickListener threeButtonClickListener) {
			this.context = context;
			this.oneButtonClickListener = oneButtonClickListener;
			this.twoButtonClickListener = twoButtonClickListener;
			this.threeButtonClickListener = threeButtonClickListener;
		}
		
		public Builder(Context context, OnClickListener oneButtonClickListener,
				OnClickListener twoButtonClickListener,
				OnClickListener threeButtonClickListener,
				int type) {
			this.context = context;
			this.oneButtonClickListener = oneButtonClickListener;
			this.twoButtonClickListener = twoButtonClickListener;
			this.threeButtonClickListener = threeButtonClickListener;
			this.type = type;
		}
		
		public Builder(Context context, OnClickListener oneButtonClickListener,
				OnClickListener twoButtonClickListener,
				OnClickListener threeButtonClickListener,
				boolean isSend) {
			this.context = context;
			this.oneButtonClickListener = oneButtonClickListener;
			this.twoButtonClickListener = twoButtonClickListener;
			this.threeButtonClickListener = threeButtonClickListener;
			this.isSend = isSend;
		}
		
		/**
		 * The first listener stays null here, so create hides the first button and the first
		 * divider.
		 */
		public Builder(Context context, 
				OnClickListener twoButtonClickListener,
				OnClickListener threeButtonClickListener,
				boolean isSend) {
			this.context = context;
			this.twoButtonClickListener = twoButtonClickListener;
			this.threeButtonClickListener = threeButtonClickListener;
			this.isSend = isSend;
		}

		public TalkThreeItemDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TalkThreeItemDialog dialog = new TalkThreeItemDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_talk_threeitem, null);			
			// The content is laid out to the parent's width and its own height; no window size is
			// set, so the window keeps the size given by the style.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Button bt_copy=(Button)layout.findViewById(R.id.bt_talk_item_copy);
			Button bt_return=(Button)layout.findViewById(R.id.bt_talk_item_return);
			Button bt_delect=(Button)layout.findViewById(R.id.bt_talk_item_delect);
			ImageView iv_twoitemline=(ImageView)layout.findViewById(R.id.iv_twoitemline);
			
			if(isSend)
			{
				bt_return.setText("重发");
			}
			
			// type and isSend are checked separately, so both labels can change at once.
			if(type == 1)
			{
				bt_copy.setText("重发");
			}
			
			ImageView iv_fristitemline=(ImageView)layout.findViewById(R.id.iv_fristitemline);
			// The first divider hides if either of the first two buttons is missing, and the
			// second divider hides only when both are missing. For example, with only the second
			// listener given, the first button and first divider go, while the second button and
			// second divider stay.
			if(oneButtonClickListener==null)
			{
				bt_copy.setVisibility(View.GONE);
				iv_fristitemline.setVisibility(View.GONE);
			}
			else
			{
				bt_copy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						oneButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if(twoButtonClickListener==null)
			{
				bt_return.setVisibility(View.GONE);
				iv_fristitemline.setVisibility(View.GONE);
			}
			else
			{
				bt_return.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						twoButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if(oneButtonClickListener == null && twoButtonClickListener==null)
			{
				iv_twoitemline.setVisibility(View.GONE);
			}
			
			// The third button is wired in every case, so each constructor's third listener must
			// be non-null before it is tapped.
			bt_delect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					threeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
