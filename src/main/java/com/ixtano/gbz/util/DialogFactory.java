/*
 * Builds the app's custom dialogs. Each method creates an AlertDialog or Dialog, puts in a layout
 * resource, fills the title, content and button texts, and wires click and cancel listeners.
 * Results reach the caller through one of the three observer interfaces at the end. OK handlers
 * close with dismiss(), which does not fire the cancel listener. Back-key cancels run that
 * listener, which reports false. The view ids such as comm_dialog_title are shared, so each layout
 * used must contain every id its method looks up.
 */
package com.ixtano.gbz.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;

/** 自定义对话框工厂类*/
public class DialogFactory {

	/**
	 * Mutable holder for an int, so that anonymous listeners, which can only capture final locals,
	 * can update the chosen option.
	 */
	public static class IntegerWarp {
		public int value;
	}

	/** 带两个按钮 大部分都能用到*/
	public static AlertDialog createAlterDialogFromLayout(Context cont,
			String title, String content, final IAlertDialogObserver observer) {
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when first shown and would otherwise overwrite the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.common_dialog);
		// A null title leaves the layout's own title text. Content is set unconditionally.
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		((Button) dlg.getWindow().findViewById(R.id.comm_dialog_ok_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The observer is optional. With null, the buttons still close the dialog.
						if (observer != null)
							observer.resultReturn(true);
						dlg.dismiss();
					}
				});
		((Button) dlg.getWindow().findViewById(R.id.comm_dialog_cancel_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (observer != null)
							observer.resultReturn(false);
						dlg.dismiss();
					}
				});
		// A back-key cancel reports false, the same answer as the cancel button.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false);
			}
		});
		// The dialog returned is already showing. Callers can keep it to dismiss it themselves.
		return dlg;
	}

	/** 带两个按钮 但是自己定义了按钮上的名称*/
	public static AlertDialog createAlterDialogFromLayout(Context cont,
			String title, String content, String leftBtn, String rightBtn,
			final IAlertDialogObserver observer) {
		// Same flow as the overload above, but the caller's strings replace the layout's button
		// labels.
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.common_dialog);
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		// leftBtn labels the confirming button, which reports true.
		ok_btn.setText(leftBtn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(true);
				dlg.dismiss();
			}
		});

		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		// rightBtn labels the button that reports false.
		cancel_btn.setText(rightBtn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(false);
				dlg.dismiss();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false);
			}
		});
		return dlg;
	}

	/** 带三个按钮 用在 隐藏应用列表那里 */
	public static AlertDialog createAlterDialogFromLayout(Context cont,
			String title, String content, String leftBtn1, String leftBtn2,
			String rightBtn, final IAlertDialogObserver observer) {
		// This overload uses pm_hidden_dialog, which must also hold a third button with the id
		// comm_dialog_uninstall_btn.
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.pm_hidden_dialog);
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		// The first left button reports false, not true, and then closes.
		ok_btn.setText(leftBtn1);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(false);
				dlg.dismiss();
			}
		});

		Button ok_uninstall_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_uninstall_btn));
		// The second left button is the one that reports true.
		ok_uninstall_btn.setText(leftBtn2);
		ok_uninstall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(true);
				dlg.dismiss();

			}
		});
		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		// The right button only dismisses. dismiss() does not run the cancel listener, so in this
		// case the observer gets no call.
		cancel_btn.setText(rightBtn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Only a back-key cancel reports false to the observer.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false);
			}
		});
		return dlg;
	}

	/** 带Edit框的dialog 用于修改每月结算日*/
	public static Dialog createBalanceDateMonthDialogFromLayout(
			final Context cont, String title, String content, String leftBtn,
			String rightBtn, int balance_date, final IAlertEditDialogObserver observer) {
		// A plain Dialog is used, and FEATURE_NO_TITLE must be requested before the dialog is
		// shown and its content set, since window features cannot be requested after that.
		final Dialog dlg = new Dialog(cont);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.show();
		dlg.getWindow().setContentView(R.layout.balance_date_month_dialog);
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		ok_btn.setText(leftBtn);
		final EditText edit = ((EditText) dlg.getWindow().findViewById(R.id.comm_dialog_edit));
		// The field starts with the current day as text. For example, 15 becomes "15".
		edit.setText(""+balance_date);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dateStr = edit.getText().toString();
				// An empty field shows the traffic_dialog_null toast and returns without
				// dismissing, so the user can correct the entry.
				if(dateStr == null || "".equals(dateStr)){
					String toast = cont.getString(R.string.traffic_dialog_null);
					Toast.makeText(cont, toast,
							Toast.LENGTH_SHORT).show();
					return;
				}
				int value = Integer.parseInt(dateStr);
				// The day must lie in 1 to 31. For example, 0 or 32 shows the invalid toast and
				// keeps the dialog open, while 31 passes.
				if(value <1 || value > 31){
					String toast = cont
							.getString(R.string.traffic_dialog_invalid);
					Toast.makeText(cont, toast,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The observer receives the raw text, not the parsed int.
				if (observer != null)
					observer.resultReturn(true, edit.getText().toString());
				dlg.dismiss();
			}
		});
		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		// The cancel button only dismisses, so the observer hears nothing. Only a back-key cancel
		// reports false.
		cancel_btn.setText(rightBtn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// A back-key cancel reports false together with whatever text the field holds at that
		// moment.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false, edit.getText().toString());
			}
		});
		return dlg;
	}

	/** 带EditText*/
	public static Dialog createManualSettingDialogFromLayout(Context cont,
			String title, String content, String leftBtn, String rightBtn,
			float traffic, final IAlertEditDialogObserver observer) {
		// Unlike the other methods, this one never calls show(). The caller must show the returned
		// dialog.
		final Dialog dlg = new Dialog(cont);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().setContentView(R.layout.manual_setting_dialog);
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		ok_btn.setText(leftBtn);
		final EditText edit = ((EditText) dlg.getWindow().findViewById(R.id.comm_dialog_edit));
		// The float is written in Java's float text form. For example, 100 becomes "100.0".
		edit.setText(""+traffic);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no validation here. Whatever text is in the field goes to the observer
				// with true.
				if (observer != null)
					observer.resultReturn(true, edit.getText().toString());
				dlg.dismiss();
			}
		});
		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		// The cancel button dismisses without telling the observer.
		cancel_btn.setText(rightBtn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false, edit.getText().toString());
			}
		});
		return dlg;
	}

	/** 带Edit框 */
	public static Dialog createSizePerMonthDialogFromLayout(Context cont,
			String title, String content, String leftBtn, String rightBtn,
			int traffic, final IAlertEditDialogObserver observer) {
		// Same structure as the manual setting dialog, but this one is shown at once and takes an
		// int. For example, 500 fills the field as "500".
		final Dialog dlg = new Dialog(cont);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.show();
		dlg.getWindow().setContentView(R.layout.size_per_month_dialog);
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		ok_btn.setText(leftBtn);
		final EditText edit = ((EditText) dlg.getWindow().findViewById(R.id.comm_dialog_edit));
		edit.setText(""+traffic);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As above, the field text is passed on unchecked.
				if (observer != null)
					observer.resultReturn(true, edit.getText().toString());
				dlg.dismiss();
			}
		});
		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		cancel_btn.setText(rightBtn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false, edit.getText().toString());
			}
		});
		return dlg;
	}

	/** 带有单选框的dialog
	 * <p>selected 用于指定初始的选择
	 * <p>0 1用于返回上层判断选择的结果*/ 
	public static AlertDialog createSaveProgramsDialogFromLayout (Context cont, int selected,
			final ISeekDialogObserver observer){
		// Radio-style choice between two rows. result.value carries the chosen option, 0 for the
		// disable-network row and 1 for the note row.
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.save_programs_dialog);

		// result starts at 0, the value that matches the first row.
		final IntegerWarp result = new IntegerWarp();
		// item1
		final LinearLayout disableNetLine = (LinearLayout) dlg.getWindow()
				.findViewById(R.id.disable_net_line);
		// item2
		final LinearLayout noteLine = (LinearLayout) dlg.getWindow()
				.findViewById(R.id.note_line);
		final ImageView disableNetImg = (ImageView) dlg.getWindow()
				.findViewById(R.id.disable_net_img);
		final ImageView noteImg = (ImageView) dlg.getWindow().findViewById(
				R.id.note_img);
		// selected picks the initial radio images and result. Values other than 0 and 1 leave the
		// layout's own images and result 0.
		switch (selected) {
		case 0:
			disableNetImg.setImageResource(R.drawable.common_button_radio_checked);
			noteImg.setImageResource(R.drawable.common_button_radio_unchecked);
			break;
		case 1:
			result.value = 1;
			disableNetImg.setImageResource(R.drawable.common_button_radio_unchecked);
			noteImg.setImageResource(R.drawable.common_button_radio_checked);
		default:
			break;
		}
		// The title always comes from resources. There is no title parameter.
		String title = cont.getString(R.string.traffic_save_programs_title);
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
				.setText(title);

		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		// One listener serves both rows and tells them apart by view id. Each click sets result
		// and swaps the two images so that only the clicked row shows as checked.
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.disable_net_line:
					result.value = 0;
					disableNetImg
							.setImageResource(R.drawable.common_button_radio_checked);
					noteImg
							.setImageResource(R.drawable.common_button_radio_unchecked);
					break;
				case R.id.note_line:
					result.value = 1;
					disableNetImg
							.setImageResource(R.drawable.common_button_radio_unchecked);
					noteImg
							.setImageResource(R.drawable.common_button_radio_checked);
					break;
				default:
					break;
				}
			}
		};
		// The listeners are set on the row layouts, so a tap anywhere on a row selects it.
		noteLine.setOnClickListener(click);
		disableNetLine.setOnClickListener(click);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(true, result.value);
				// dismiss(), not cancel(), so the cancel listener does not follow OK with false.
				dlg.dismiss();
			}
		});

		// The cancel button passes false along with the current selection, so the caller still
		// sees which option was highlighted.
		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(false, result.value);
				dlg.cancel();
			}
		});
		// A back-key cancel also reports false with the current selection.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false, result.value);
			}
		});
		return dlg;
	}
	
	/** 带seekbar的对话框*/
	public static AlertDialog createSeekBarAlterDialogFromLayout(
			final Context cont, final int brightness, final ISeekDialogObserver observer) {
		// Brightness picker with a range of 0 to 255. Values passed outside this range are clamped
		// by SeekBar.
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.seek_dialog);
		
		final SeekBar seekBar = (SeekBar) dlg.getWindow().findViewById(R.id.dialog_seek_bar);
		seekBar.setMax(255);
		seekBar.setProgress(brightness);
		// The title comes from a fixed string resource.
		String title = cont.getString(R.string.common_seek_dialog_title_desc);
		((TextView)dlg.getWindow().findViewById(R.id.comm_dialog_title)).setText(title);
		((Button) dlg.getWindow().findViewById(R.id.comm_dialog_ok_btn))
				.setOnClickListener(new View.OnClickListener() {

					// For example, progress 3 is sent as 10, while 120 is sent unchanged.
					@Override
					public void onClick(View v) {
						// 返回的亮度最小为10
						if (observer != null)
							observer.resultReturn(true, seekBar.getProgress() < 10 ? 10 : seekBar.getProgress());
						// dismiss(), not cancel(), so the cancel listener does not follow OK with
						// false and the raw progress.
						dlg.dismiss();
					}
				});
		((Button) dlg.getWindow().findViewById(R.id.comm_dialog_cancel_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel reports the raw progress without the minimum of 10.
						if (observer != null)
							observer.resultReturn(false, seekBar.getProgress());
						dlg.cancel();
					}
				});
		// A back-key cancel also reports false with the raw progress.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false, seekBar.getProgress());
			}
		});
		
		
		return dlg;
	}
	
	/** 带Seekbar*/
	public static AlertDialog createWarnValueDialogFromLayout(
			final Context cont, final float warnValue, final ISeekDialogObserver observer) {
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.warn_value_dialog);
		
		final SeekBar seekBar = (SeekBar) dlg.getWindow().findViewById(R.id.dialog_seek_bar);
		// warnValue is a fraction of 1 shown as a percentage. For example, 0.8 becomes progress 80
		// and the label "80%".
		seekBar.setMax(100);
		seekBar.setProgress((int) (warnValue*100));
		// The title comes from a fixed string resource.
		String title = cont.getString(R.string.traffic_warn_value_title);
		((TextView)dlg.getWindow().findViewById(R.id.comm_dialog_title)).setText(title);
		((Button) dlg.getWindow().findViewById(R.id.comm_dialog_ok_btn))
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 预警值不能低于60%
				if(seekBar.getProgress() < 60){
					// For example, progress 59 shows the too-small toast and returns, leaving the
					// dialog open. 60 through 100 pass.
					String toast = cont
							.getString(R.string.traffic_dialog_too_small);
					Toast.makeText(cont, toast,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The observer gets a whole percent, not the fraction warnValue was given as. For
				// example, 80 for 0.8.
				if (observer != null)
					observer.resultReturn(true, seekBar.getProgress());
				// dismiss(), not cancel(), so the cancel listener does not follow OK with false.
				dlg.dismiss();
			}
		});
		((Button) dlg.getWindow().findViewById(R.id.comm_dialog_cancel_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel reports false with the current percent, even when it is under 60.
						if (observer != null)
							observer.resultReturn(false, seekBar.getProgress());
						dlg.cancel();
					}
				});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false, seekBar.getProgress());
			}
		});
		
		
		// The label shows the bar's current value as a percent.
		final TextView seek_value_text = (TextView) dlg.getWindow().findViewById(R.id.comm_dialog_seek_value);
		// The label starts from warnValue, and the listener below keeps it in step with the bar.
		seek_value_text.setText(((int)(warnValue*100))+"%");


		// fromUser is not checked, so setProgress calls also update the label.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seek_value_text.setText(progress+"%");
			}
		});
		return dlg;
	}
	
	/** 清除数据对话框 带两个按钮*/
	public static AlertDialog createClearDataDialogFromLayout(Context cont,
			String title, String content, String leftBtn, String rightBtn,
			final IAlertDialogObserver observer) {
		final AlertDialog dlg = new AlertDialog.Builder(cont).create();
		dlg.show();
		// This dialog uses clear_data_dialog but follows the same flow as the two-button overload
		// with custom labels.
		dlg.getWindow().setContentView(R.layout.clear_data_dialog);
		if (title != null) {
			((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_title))
					.setText(title);
		}
		((TextView) dlg.getWindow().findViewById(R.id.comm_dialog_content))
				.setText(content);
		Button ok_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_ok_btn));
		ok_btn.setText(leftBtn);
		// Confirming reports true and then closes with dismiss().
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (observer != null)
					observer.resultReturn(true);
				dlg.dismiss();
			}
		});

		Button cancel_btn = ((Button) dlg.getWindow().findViewById(
				R.id.comm_dialog_cancel_btn));
		cancel_btn.setText(rightBtn);
		// This button only dismisses without telling the observer. Only a back-key cancel reports
		// false.
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null)
					observer.resultReturn(false);
			}
		});
		return dlg;
	}
	
	/** 主回调函数*/
	public interface IAlertDialogObserver {
		/**
		 * choose is true for the confirming button and false for cancel paths that report.
		 */
		public void resultReturn(Boolean choose);
	}

	/** 主回调函数edit框*/
	public interface IAlertEditDialogObserver {
		/**
		 * editResult is the field's text as typed, not parsed.
		 */
		public void resultReturn(Boolean choose, String editResult);
	}
	
	/** 主回调函数滑动条*/
	public interface ISeekDialogObserver{
		/**
		 * progress carries the seek bar value, or the chosen option 0 or 1 in the save-programs
		 * dialog.
		 */
		public void resultReturn(Boolean choose,int progress);
	}
}
