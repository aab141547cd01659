/*
 * Builds game-styled dialogs on an AlertDialog, choosing the layout by constructor: a yes/no
 * alert, a one-button confirm, a text input (plain or upper-case), or a feedback form with message
 * and sender fields. Each constructor inflates its layout into dialogView and then looks up only
 * the views that layout's setters use, so callers must pair setters with the matching constructor;
 * the other view fields stay null. Chained setters attach button text and click listeners. A click
 * validates the input, calls the caller's listener and dismisses. Typing hides the error line
 * through a text watcher.
 */
package com.ralrozo.swipedgeo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.talrolin.slib.IGT_Preference;

import java.util.Objects;

public class GameDialog
{
	/**
	 * Root of the inflated layout. findView and getContext both read it, so an init method must
	 * assign it before any view lookup.
	 */
	private View dialogView;
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;

	private TextView noButton;
	private TextView yesButton;

	private TextView confirmButton;
	private TextView sendButton;

	private TextView errorView;
	private EditText inputField;
	private EditText fromField;

	/**
	 * Null means the feedback form sends without checks and reports opt-in as true.
	 */
	private EmailValidator emailValidator;

	/**
	 * Null means any input text is accepted.
	 */
	private TextValidator validator;

	/**
	 * The boolean only selects this overload; its value is never read.
	 */
	public GameDialog(Context context, final int theme, boolean isAlert)
	{
		initAlertDialog(context, new AlertDialog.Builder(context, theme));
		// The font is loaded from assets again on every construction and applied to the message
		// and both buttons.
		Typeface oCarter =  Typeface.createFromAsset(context.getAssets(), "Font/CarterOne.ttf");


		messageView = findView(R.id.ld_message);

		noButton = findView(R.id.ld_btn_no);
		yesButton = findView(R.id.ld_btn_yes);

		messageView.setTypeface(oCarter);
		noButton.setTypeface(oCarter);
		yesButton.setTypeface(oCarter);
	}

	/**
	 * Neither boolean is read; the two-boolean signature alone selects the confirm layout.
	 */
	public GameDialog(Context context, final int theme, boolean isConfirm,boolean check)
	{
		initConfirmDialog(new AlertDialog.Builder(context, theme));
		Typeface oCarter =  Typeface.createFromAsset(context.getAssets(), "Font/CarterOne.ttf");



		messageView = findView(R.id.ld_message);

		confirmButton = findView(R.id.ld_btn_confirm);


		confirmButton.setTypeface(oCarter);


		messageView.setTypeface(oCarter);

	}

	// dialogType 0: player name input, 1: upper-case text input, anything else: feedback e-mail form
	public GameDialog(Context context, final int theme, int dialogType, ViewGroup parentView)
	{
		// Both input variants share one layout. Type 1 differs only by the AllCaps filter and by
		// not prefilling a saved name.
		if(dialogType == 0)
		{
			initInputDialog(new AlertDialog.Builder(context, theme), parentView);

			confirmButton = findView(R.id.ld_btn_confirm);

			inputField = findView(R.id.ld_text_input);
			errorView = findView(R.id.ld_error_message);

			inputField.addTextChangedListener(new ErrorClearingWatcher());

			inputField.setText("");
			// The saved name prefills the field unless it equals the default "Player", so a
			// first-time player sees an empty field. setSelection puts the cursor after the last
			// character.
			IGT_Preference settings = IGT_GameActivity.settings;
			String strPlayName = "Player";
			if (settings != null)
				strPlayName = settings.getNameInString("playerName", "Player", false);

			if (!strPlayName.equals("Player")) {
				inputField.setText(strPlayName);
				inputField.setSelection(strPlayName.length());
			}
			inputField.requestFocus();
		}
		else if(dialogType == 1)
		{

			initInputDialog(new AlertDialog.Builder(context, theme), parentView);

			confirmButton = findView(R.id.ld_btn_confirm);

			inputField = findView(R.id.ld_text_input);
			errorView = findView(R.id.ld_error_message);


			// AllCaps converts typed letters to upper case as they are entered, so the validator
			// and listener only ever see upper-case letters.
			inputField.setFilters(new InputFilter[] {  new InputFilter.AllCaps()});
			inputField.addTextChangedListener(new ErrorClearingWatcher());
			inputField.setText("");
			inputField.requestFocus();
		}
		else
		{
			initEmailDialog(context,new AlertDialog.Builder(context,theme), parentView);

			sendButton = findView(R.id.ld_btn_send);
			inputField = findView(R.id.editTextMessage);
			fromField = findView(R.id.editTextFrom);

			errorView = findView(R.id.ld_error_message);
			// Only edits to the sender field hide the error. Typing in the message field leaves a
			// shown error in place.
			fromField.addTextChangedListener(new ErrorClearingWatcher());

			inputField.requestFocus();
		}
	}

	public GameDialog setTitle(CharSequence title)
	{
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	public GameDialog setMessage(String message)
	{
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		return this;
	}

	public GameDialog setAccentColor(@ColorRes int color)
	{
		findView(R.id.ld_color_area).setBackgroundColor(getColor(color));
		return this;
	}

	public GameDialog setYesButton(String text, final PositiveListener positiveListener)
	{
		yesButton.setText(text);
		yesButton.setOnClickListener(new DialogClickListener(positiveListener));
		return this;
	}

	public GameDialog setNoButton(String text, final NegativeListener negativeListener)
	{
		noButton.setText(text);
		noButton.setOnClickListener(new DialogClickListener(negativeListener));
		return this;
	}

	public GameDialog setConfirmButton(String text, final PositiveListener positiveListener)
	{
		confirmButton.setText(text);
		confirmButton.setOnClickListener(new DialogClickListener(positiveListener));
		return this;
	}

	public GameDialog setConfirmButton(@StringRes int text, final TextSubmitListener textSubmitListener)
	{
		// Resolves the resource and delegates to the private String overload, which installs the
		// validating TextSubmitClickListener.
		return setConfirmButton(resolveString(text), textSubmitListener);
	}

	private GameDialog setConfirmButton(String text, final TextSubmitListener textSubmitListener)
	{
		confirmButton.setText(text);
		confirmButton.setOnClickListener(new TextSubmitClickListener(textSubmitListener));
		return this;
	}

	public GameDialog setSendButton(@StringRes int text, final FeedbackListener textSubmitListener)
	{
		sendButton.setText(text);
		sendButton.setOnClickListener(new FeedbackClickListener(textSubmitListener));
		return this;
	}

	public GameDialog setValidator(@StringRes int errorMsg, TextValidator validator)
	{
		return setValidator(resolveString(errorMsg), validator);
	}

	public GameDialog setSendValidation(@StringRes int errorMsg, EmailValidator sendValidation)
	{
		return setEmailValidation(resolveString(errorMsg), sendValidation);
	}

	private GameDialog setEmailValidation(String errorMsg, EmailValidator emailValidator)
	{
		this.emailValidator = emailValidator;
		// The error text is stored up front because the error view is only made visible later, on
		// a failed check.
		errorView.setText(errorMsg);
		return this;
	}

	private GameDialog setValidator(String errorMsg, TextValidator validator)
	{
		this.validator = validator;
		errorView.setText(errorMsg);
		return this;
	}

	@SuppressWarnings("unchecked")
	private <ViewClass extends View> ViewClass findView(int id)
	{
		// The caller's assignment target decides the cast. An id whose view is of another class
		// throws ClassCastException at that assignment.
		return (ViewClass) dialogView.findViewById(id);
	}

	private String resolveString(@StringRes int res)
	{
		return getContext().getString(res);
	}

	private void initAlertDialog(Context context,AlertDialog.Builder builder)
	{
		// Inflated with a null parent, so the layout root's own layout parameters are not applied.
		// The input and email variants pass parentView with attachToRoot false to keep them.
		dialog = builder.setView(dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_alert, null)).create();

		titleView = findView(R.id.ld_top_title);
	}
	private void initConfirmDialog(AlertDialog.Builder builder)
	{


		dialog = builder.setView(dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_confirm, null)).create();

		titleView = findView(R.id.ld_top_title);
	}

	private void initInputDialog(AlertDialog.Builder builder,ViewGroup parentView)
	{
		dialog = builder.setView(dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_text_input, parentView, false)).create();

		titleView = findView(R.id.ld_top_title);
	}

	private void initEmailDialog(Context context,AlertDialog.Builder builder,ViewGroup parentView)
	{
		// Back closes this dialog and consumes the key even after setCancelable(false), because
		// the listener dismisses before the default handling runs.
		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		dialog = builder.setView(dialogView = LayoutInflater.from(builder.getContext()).inflate(R.layout.email_layout, parentView, false)).create();

		titleView = findView(R.id.ld_top_title);
	}

	private void hideError()
	{
		errorView.setVisibility(View.GONE);
	}

	private Context getContext()
	{
		return dialogView.getContext();
	}

	private int getColor(@ColorRes int res)
	{
		return ContextCompat.getColor(getContext(), res);
	}

	public GameDialog setCancelable(final boolean cancellable){
		dialog.setCancelable(cancellable);
		return this;
	}

	public void show()
	{
		dialog.show();
	}

	public void showKeyboard()
	{
		inputField.requestFocus();
		Window window = dialog.getWindow();
		// Throws NullPointerException if the dialog has no window yet.
		Objects.requireNonNull(window);
		// 4 is the SOFT_INPUT_STATE_VISIBLE flag, which asks for the soft keyboard when the window
		// gains focus.
		window.setSoftInputMode(4);
	}

	public void selectAllInput()
	{

		// An empty field is left unchanged. Otherwise the cursor moves to the end, and select-all
		// takes effect on the next focus gain.
		if (inputField.getText().length() > 0)
		{
			inputField.setText(inputField.getText());
			inputField.setFocusable(true);
			inputField.setSelection(inputField.getText().length());
			inputField.setSelectAllOnFocus(true);
		}
	}

	public void clearInput()
	{
		inputField.setText("");
	}

	private void showErrorMessage(String message)
	{
		// Replaces the text preset by a setter, so later failures of the other kind also show this
		// message.
		errorView.setText(message);
		errorView.setVisibility(View.VISIBLE);
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	private void showErrorView()
	{
		errorView.setVisibility(View.VISIBLE);
	}

	public interface PositiveListener
	{
		void onPositive();
	}

	public interface NegativeListener
	{
		void onNegative();
	}

	public interface TextSubmitListener
	{
		void onSubmit(String text);
	}

	public interface TextValidator
	{
		boolean validate(String text);
	}

	public interface EmailValidator
	{
		boolean isEmptyFeedback(String message);
		boolean isValidEmail(String email);
		boolean isOptedIn(String email);
	}
	public interface FeedbackListener
	{
		void onFeedback(boolean optin, String from, String message);
	}
	private class TextSubmitClickListener implements View.OnClickListener
	{
		private final TextSubmitListener listener;

		private TextSubmitClickListener(final TextSubmitListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onClick(View v)
		{
			String text = inputField.getText().toString();
			// A failed check shows the preset error and leaves the dialog open with the text
			// unchanged.
			if (validator != null && !validator.validate(text))
			{
				showErrorView();
				return;
			}

			// With a null listener a valid submit does nothing, and the dialog stays open.
			if (listener != null)
			{
				listener.onSubmit(text);
				dismiss();
			}
		}
	}

	private class FeedbackClickListener implements View.OnClickListener
	{
		private final FeedbackListener listener;

		private FeedbackClickListener(final FeedbackListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onClick(View v)
		{
			String text = inputField.getText().toString();
			String from = fromField.getText().toString();
			// Opt-in is taken from the sender address when a validator is set.
			boolean isOptin = true;
			if (emailValidator != null)
			{
				isOptin = emailValidator.isOptedIn(from);
				boolean inValidAddress = !emailValidator.isValidEmail(from);
				boolean emptyMessage = emailValidator.isEmptyFeedback(text);
				// The message is checked before the address. An empty message with a bad address,
				// for example, shows only "Please provide your feedback".
				if (emptyMessage)
				{
					showErrorMessage("Please provide your feedback");
					return;
				}
				else if (inValidAddress )
				{
					showErrorMessage("Enter valid e-mail address");
					showErrorView();
					return;
				}
			}
			// The listener receives the raw sender and message strings, and the dialog closes only
			// when a listener exists.
			if (listener != null)
			{
				listener.onFeedback(isOptin, from, text);
				dismiss();
			}
		}
	}

	/**
	 * Each instance holds exactly one callback: the constructor overload sets one field and leaves
	 * the other null.
	 */
	private class DialogClickListener implements View.OnClickListener
	{
		private PositiveListener positiveListener;
		private NegativeListener negativeListener;

		private DialogClickListener(final PositiveListener positiveListener)
		{
			this.positiveListener = positiveListener;
		}

		private DialogClickListener(final NegativeListener negativeListener){
			this.negativeListener = negativeListener;
		}

		@Override
		public void onClick(View v)
		{
			// At most one branch runs, since only one field is non-null; a click with neither
			// field set does not close the dialog.
			if (positiveListener != null)
			{
				positiveListener.onPositive();
				dismiss();
			}
			if (negativeListener != null)
			{
				negativeListener.onNegative();
				dismiss();
			}
		}
	}

	private class ErrorClearingWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Any change hides the error, including the empty setText calls in the constructor and
			// clearInput.
			hideError();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
