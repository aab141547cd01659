/*
 * Builds three input dialogs for share code, nickname and feedback, each attached to the
 * activity's container view, then attaches validators and submit listeners each time one is shown.
 * The constructor must run first, since every show method does nothing while its dialog field is
 * null. Feedback is always passed to FeedbackSender, and the opted-in path also opens an email
 * chooser whose subject depends on the star count. A share code is stored in
 * FriendsScreen.shareCodeInput. A nickname is saved to settings and uploaded, and then continues
 * whichever flow set the static name-request flags in GameScreen, clearing that flag.
 */
package app.alerts;

import com.ralrozo.an.swipedgeo.GameScreen;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.coin.FriendsScreen;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.hud.FeedbackSender;
import app.hud.InviteFriendsSync;

public class SettingsDialogs {
    private com.ralrozo.swipedgeo.GameDialog shareCodeDialog;
    private com.ralrozo.swipedgeo.GameDialog nicknameDialog;
    public com.ralrozo.swipedgeo.GameDialog feedbackDialog;
    /**
     * Looked up once from the game activity's layout and handed to every dialog; findViewById
     * returns null if that layout has no such view.
     */
    final ViewGroup container;

    public SettingsDialogs() {
        // Assigned before the build calls because each of them passes container into the new
        // dialog.
        container = (ViewGroup) com.ralrozo.swipedgeo.GameHolder.getGameActivity().findViewById(R.id.container);
        buildFeedbackDialog();
        buildShareCodeDialog();
        buildNicknameDialog();
    }

    // A share code is 10 word characters and must not be the player's own code.
    private static boolean isValidShareCode(String input) {
        // Each check runs on the trimmed text, e.g. " ABCDE12345 " passes while "ABC-DE1234" fails
        // because a hyphen is not a word character; the match against the user id is
        // case-sensitive.
        return (input.trim().length() == 10 && input.trim().matches("\\w+") && !input.trim().contentEquals(GameProgress.getUserId()));
    }

    private void buildShareCodeDialog() {
        // The dialog is created only once, so calling this again only reconfigures the existing
        // instance.
        if (shareCodeDialog == null) {
            shareCodeDialog = new com.ralrozo.swipedgeo.GameDialog(com.ralrozo.swipedgeo.GameHolder.getContext(), R.style.EditTextTintTheme, 1, container);
        }
        shareCodeDialog.setAccentColor(R.color.indigo);
        shareCodeDialog.setTitle("Enter Share Code");
        // Only this dialog clears its input on build; the nickname dialog keeps whatever text it
        // already holds.
        shareCodeDialog.clearInput();
        shareCodeDialog.setCancelable(true);
        shareCodeDialog.showKeyboard();
    }

    private void buildNicknameDialog() {
        if (nicknameDialog == null) {
            nicknameDialog = new com.ralrozo.swipedgeo.GameDialog(com.ralrozo.swipedgeo.GameHolder.getContext(), R.style.EditTextTintTheme, 0, container);
        }
        nicknameDialog.setAccentColor(R.color.indigo);
        nicknameDialog.setTitle("Enter Nickname");
        nicknameDialog.setCancelable(true);
        nicknameDialog.showKeyboard();
    }

    /**
     * Public and safe to call again, as it reuses the existing dialog; unlike the other two
     * builders it selects the current text instead of clearing it and is not cancelable.
     */
    public void buildFeedbackDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = new com.ralrozo.swipedgeo.GameDialog(com.ralrozo.swipedgeo.GameHolder.getContext(), R.style.EditTextTintTheme, 2, container);
        }
        feedbackDialog.selectAllInput();
        feedbackDialog.setAccentColor(R.color.indigo);
        feedbackDialog.setTitle(com.ralrozo.swipedgeo.GameHolder.getContext().getString(R.string.txt_feedback));
        feedbackDialog.setCancelable(false);
        feedbackDialog.showKeyboard();
    }

    /**
     * The stars value is captured by the listener and used only to build the email subject; new
     * validator and listener objects are attached on each call.
     */
    public void showFeedbackDialog(final int stars) {
        if (feedbackDialog != null)
            feedbackDialog.setSendValidation(R.string.text_input_error_message, new com.ralrozo.swipedgeo.GameDialog.EmailValidator() {

                @Override
                public boolean isEmptyFeedback(String feedback) {
                    return TextUtils.isEmpty(feedback);
                }

                @Override
                public boolean isValidEmail(String feedback) {
                    if (!TextUtils.isEmpty(feedback))
                        return Patterns.EMAIL_ADDRESS.matcher(feedback).matches();
                    else
                        return true;
                }

                @Override
                public boolean isOptedIn(String feedback) {
                    return TextUtils.isEmpty(feedback);
                }
            }).setSendButton(R.string.txt_submit, new com.ralrozo.swipedgeo.GameDialog.FeedbackListener() {
                @Override
                public void onFeedback(boolean isOptedIn, String optionalEmail, String feedback) {

                    // Both branches send through FeedbackSender; being opted in only adds the
                    // email chooser on top.
                    if (isOptedIn) {
                        FeedbackSender.send(optionalEmail, feedback, IGT_GameActivity.appVersion);
                        String appName = com.ralrozo.swipedgeo.GameHolder.getContext().getResources().getString(R.string.app_name);
                        String subject;
                        // For an app name N, stars 0 or below gives "N: Feedback", 1 gives "N:
                        // Rated 1 Star", and 3 gives "N: Rated 3 Stars".
                        if (stars <= 0) {
                            subject = appName + ": Feedback";
                        } else if (stars == 1) {
                            subject = appName + ": Rated " + stars + " Star";
                        } else
                            subject = appName + ": Rated " + stars + " Stars";
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, feedback);
                        // The message/rfc822 type narrows the chooser to apps that handle email
                        // messages, and createChooser shows the picker every time.
                        email.setType("message/rfc822");
                        com.ralrozo.swipedgeo.GameHolder.getContext().startActivity(Intent.createChooser(email, "Choose an Email client :"));
                    } else {
                        FeedbackSender.send(optionalEmail, feedback, IGT_GameActivity.appVersion);
                    }
                    // The click sound plays after either branch, but only while sound is enabled.
                    if (com.ralrozo.an.swipedgeo.GameScreen.isSoundEnabled())
                        SoundPlayer.play(R.raw.button_sud);
                }
            }).show();
    }

    public void submitShareCode() {
        if (shareCodeDialog != null)
            shareCodeDialog.setValidator(R.string.text_validcode, (text) -> {
                return isValidShareCode(text);
            }).setConfirmButton(android.R.string.ok, new com.ralrozo.swipedgeo.GameDialog.TextSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    // Empty input leaves the previous shareCodeInput in place. Otherwise the text
                    // is trimmed and upper-cased.
                    if (!text.isEmpty())
                        FriendsScreen.shareCodeInput = text.trim().toUpperCase();
                    // Played after the code is stored, whether or not the input was empty.
                    if (com.ralrozo.an.swipedgeo.GameScreen.isSoundEnabled())
                        SoundPlayer.play(R.raw.button_sud);
                }
            }).show();
    }

    public void submitNickname() {

        if (nicknameDialog != null)
            nicknameDialog.setValidator(R.string.text_input_error_message, new com.ralrozo.swipedgeo.GameDialog.TextValidator() {
                @Override
                public boolean validate(String text) {
                    // The trimmed text must be one or more word characters: "  Sam_1 " passes,
                    // "Sam 1" fails because of the inner space.
                    return text.trim().matches("\\w+");
                }
            }).setConfirmButton(android.R.string.ok, new com.ralrozo.swipedgeo.GameDialog.TextSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    // The raw submitted text is stored under "playerName", not the trimmed form
                    // that was validated.
                    IGT_GameActivity.settings.setNameInString("playerName", text, true);
                    Toast.makeText(com.ralrozo.swipedgeo.GameHolder.getContext(), "Name Updated", Toast.LENGTH_SHORT).show();
                    InviteFriendsSync.uploadScoresInBackground(text);
                    // The friends flag is checked first, so if both flags are set only the friends
                    // branch runs and playNameRequested stays set.
                    if (com.ralrozo.an.swipedgeo.GameScreen.friendsNameRequested) {

                        IGT_GameActivity.logIntroStep(1);
                        FriendsScreen.openSharePanelAsync();
                        com.ralrozo.an.swipedgeo.GameScreen.friendsNameRequested = false;
                    } else if (com.ralrozo.an.swipedgeo.GameScreen.playNameRequested) {
                        // If "VideoPlayed" is unset, the default of false sends control to the
                        // intro-phase branch; otherwise "mapmovehint" (default true) decides
                        // whether the world is marked ready and the HUD restart enabled before a
                        // new game starts.
                        if (IGT_GameActivity.settings.getBoolean("VideoPlayed", false, false)) {
                            if (IGT_GameActivity.settings.getBoolean("mapmovehint", true, false)) {
                                com.ralrozo.swipedgeo.GameHolder.getGameActivity().introController.world.ready = true;
                                IGT_GameActivity.logIntroStep(4);
                                com.ralrozo.swipedgeo.GameRenderer.hudScene.setRestart(true);

                            } else {
                                com.ralrozo.swipedgeo.GameHolder.getGameActivity().introController.world.ready = false;
                                com.ralrozo.swipedgeo.GameRenderer.hudScene.setRestart(false);
                            }
                            com.ralrozo.an.swipedgeo.GameScreen.startNewGame();
                        } else if (com.ralrozo.swipedgeo.GameHolder.getGameActivity().introController.world.phase == 0) {
                            BackgroundMusic music = IGT_GameActivity.backgroundMusic;
                            if (music != null)
                                music.quickFadeOut();
                            IGT_GameActivity.logIntroStep(1);
                            IGT_GameActivity.logIntroStep(2);
                            com.ralrozo.swipedgeo.GameHolder.getGameActivity().introController.world.phase = 4;

                        }
                        // Cleared after both sub-branches so a later nickname submit does not
                        // repeat this flow.
                        com.ralrozo.an.swipedgeo.GameScreen.playNameRequested = false;
                    }
                    if (com.ralrozo.an.swipedgeo.GameScreen.isSoundEnabled())
                        SoundPlayer.play(R.raw.button_sud);
                }
            }).show();
    }

}
