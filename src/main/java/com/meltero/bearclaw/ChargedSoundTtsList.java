/*
 * Edits the text spoken for the charged notification and offers the text-to-speech engine options.
 * data is the CHARGED_NOTIFY element of DataBase.notify.param.data, so the edit dialog writes
 * straight into that element and then persists it with saveTtsText. The screen's OK also saves the
 * source type with saveSound. The options reach the system TTS settings, the speech engine's store
 * page and a two-entry language list kept in DataBase.common.param.data, which ChargedSoundEdit
 * applies on resume. Only paid users can edit the text, and testing speaks the text as typed
 * without storing it.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class ChargedSoundTtsList extends FragmentActivity implements TextToSpeech.OnInitListener {

	Tts tts;
	/**
	 * Refers to the CHARGED_NOTIFY element itself, so writing to its fields changes the stored
	 * settings.
	 */
	NotifySetting.Notify.Data data;
    AdView adView;
	/**
	 * Button i shows and edits tts_text[i]; with a single entry, only index 0 is used.
	 */
	final int TTS_BTN_LIST[] = {
		R.id.tts_text_btn,
	};

    /**
     * Entry 0 is English and entry 1 is the device default; openTtsLanguage and
     * getTtsLanguageItemIndex use the same positions.
     */
    String items_tts_language[] = {
        Locale.ENGLISH.getDisplayName(),
        Locale.getDefault().getDisplayName()
    };

    private Locale getLocale(){
        return Locale.ENGLISH;
    }
	@Override
	public void onInit(int status) {
		Tts.onInit(getBaseContext(), tts, status);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tts_list_charged);
   		// data must be set before setButtonText reads from it.
   		data = DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()];
		setButtonText();
		initTTS();
		if (BillingSysUser.isPaid()) {
			AdView ad = findViewById(R.id.ad);
			ad.setVisibility(View.GONE);
		} else {
			startAd();
		}
		findViewById(R.id.ad_margin).setVisibility(View.GONE);
	}

	void startAd() {
		adView = findViewById(R.id.ad);
		AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		if (adView != null) adView.destroy();
		super.onDestroy();
		if (tts != null) tts.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setButtonText() {
		Button btn;
		for (int i = 0; i < TTS_BTN_LIST.length; i++) {
			btn = findViewById(TTS_BTN_LIST[i]);
			btn.setAllCaps(false);
			btn.setText(data.tts_text[i]);
		}
	}

	private void save() {
		DataBase.notify.param.saveTtsText(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
	}

	/**
	 * Returns the position of now_id in table, or table.length when it is not there.
	 */
	private int getNumberFromTable(int[] table, int now_id) {
		int i;
		for (i = 0; i < table.length; i++) {
			if (table[i] == now_id) break;
		}
		return i;
	}

	public void onTTSText(View v) {
		// Unpaid users get an explanatory message instead of the editor.
		if (!BillingSysUser.isPaid()) {
			showMessage(getString(R.string.tts_text_edit_message));
			return;
		}
		int index = getNumberFromTable(TTS_BTN_LIST, v.getId());
		openTtsTextEdit(v.getContext(), index);
	}

	private void openTtsTextEdit(Context context, final int index) {
		final Dialog dlog = new Dialog(context);
	    dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dlog.setContentView(R.layout.tts_text_edit);
		// Back and outside touches do not close the dialog; only OK and Cancel do.
		dlog.setCancelable(false);
	    final TextView title_hour = dlog.findViewById(R.id.tts_edit_title_hour);
		title_hour.setText("");

		final EditText et = dlog.findViewById(R.id.tts_edit_text);
		et.setText(data.tts_text[index]);

        View btn;
        // Test speaks the text as currently typed, without storing it.
        btn = dlog.findViewById(R.id.tts_edit_test);
		btn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				onTest(et.getText().toString());
			}
        });

		// OK puts the text into the stored slot, updates the matching button and persists before
		// closing; Cancel drops the edit.
		btn = dlog.findViewById(R.id.tts_edit_ok);
		btn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				String txt = et.getText().toString();
				data.tts_text[index] = txt;
		        Button btn2 = findViewById(TTS_BTN_LIST[index]);
				btn2.setAllCaps(false);
		        btn2.setText(txt);
				save();
		        dlog.dismiss();
			} 
        });

		btn = dlog.findViewById(R.id.tts_edit_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
		        dlog.dismiss();	
			}
        });

	    dlog.show();
	}

	public void onTTSOption(View v) {
		openTtsOption(v.getContext());	
	}

	private void openTtsOption(Context context) {
		OriginalList l = new OriginalList();
		// Branches on the clicked view's id: 0 opens the settings, 1 the engine store page and 2
		// the language list, and options holds the labels in that same order.
		final View.OnClickListener btn_click_event = new View.OnClickListener() { 
            public void onClick(View v) {
                int id = v.getId();
                if (id == 0) {
					openTtsSetting();
                } else
                if (id == 1) {
                    openTtsDownload(v.getContext());
                } else
				if (id == 2) {
					openTtsLanguage(v.getContext());
				}
            }
        };
        // The language label shows the current choice, found with getTtsLanguageItemIndex.
        String[] options = {
			getString(R.string.tts_setting),
			getString(R.string.tts_install),
			getString(R.string.tts_language) + " [" + items_tts_language[getTtsLanguageItemIndex()] + "]"
		};
        l.open(context,
                R.string.tts_setting,
                0,
                options,
                btn_click_event);
	}

    private void openTtsSetting() {
        Intent intent = new Intent();
        intent.setAction( "com.android.settings.TTS_SETTINGS" );
        // If no activity handles the settings action, the exception is ignored and nothing opens.
        try {
            startActivity( intent );
        }
        catch (Exception e) {
        }
    }    

    public void openTtsDownload(Context context) {
        context.startActivity(new Intent( Intent.ACTION_VIEW,
			Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));
    }

    void openTtsLanguage(Context context) {
		OriginalList l = new OriginalList();
		// Id 0 stores English with country US, and id 1 stores the device default language and
		// country; the locale is saved after every click.
		final View.OnClickListener btn_click_event = new View.OnClickListener() { 
            public void onClick(View v) {
                int id = v.getId();
                if (id == 0) {
					DataBase.common.param.data.tts_locale_country = "US";
					DataBase.common.param.data.tts_locale_language = Locale.ENGLISH.getLanguage();
                } else
                if (id == 1) {
					DataBase.common.param.data.tts_locale_country = Locale.getDefault().getCountry();
					DataBase.common.param.data.tts_locale_language = Locale.getDefault().getLanguage();
                }
				DataBase.common.param.saveTtsLocale();
			}
		};
        l.open(context,
                R.string.tts_setting,
                0,
                items_tts_language,
                btn_click_event);
    }

    /**
     * Returns 0 only for country US with English language, otherwise 1. A device default of
     * English US chosen through entry 1 therefore reads back as entry 0.
     */
    int getTtsLanguageItemIndex() {
		if (DataBase.common.param.data.tts_locale_country.compareTo("US") == 0
		&& DataBase.common.param.data.tts_locale_language.compareTo(Locale.ENGLISH.getLanguage()) == 0) {
			return 0;
		}
		else {
			return 1;
		}
    } 

	public void onTest(String text) {
		// Without an engine, one is created and nothing is spoken; a later press speaks once the
		// engine exists.
		if (tts == null) {
			initTTS();
			return;
		}
		tts.speak(text);
	}

	private void initTTS() {
		if (tts == null) {
			tts = new Tts(this, this);
		}
	}

    public void onTTSOk(View v) {
        // OK makes speech the source before saving.
        DataBase.notify.param.data[NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY.ordinal()].set_type = NotifySetting.NOTIFY_SOUND_SOURCE_TYPE.TEXT_TO_SPEECH;
        DataBase.notify.param.saveSound(NotifySetting.NOTIFY_SOUND_TYPE.CHARGED_NOTIFY);
		finish();
	}

    public void onTTSCancel(View v) {
		finish();
    }


	void showMessage(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(message);
		alertDialog.create().show();
	}
}
