/*
 * Asks the user once whether to start a sync and, if they agree, runs a sync task while a loading
 * view is shown. The constructor shows the prompt unless a stored preference says it was already
 * answered, and either answer sets that preference. Each sync outcome hides the loading view,
 * stores whether the sync completed and shows a result dialog. The error dialog's retry loops back
 * into the same start path.
 */
package app.sync;

import helpers.AlertDialogBuilder;
import helpers.AppPrefs;

import options.RequestOptions;

import client.SyncClient;
import client.SyncRequest;
import client.SyncTask;

import base.suvorov.com.translator.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SyncPrompt {

  private final Context context;
  private final LinearLayout loadingView;

  /**
   * Result dialogs appear only when context is an Activity that is still alive; the prompt itself
   * is shown on any context.
   */
  public SyncPrompt(Context context, LinearLayout loadingView) {
    this.context = context;
    this.loadingView = loadingView;
    // The prompt is shown until the user has answered it once
    if (!AppPrefs.getInstance(context).isSyncPromptShown()) {
      showPrompt();
    }
  }

  public void showPrompt() {
    new AlertDialogBuilder(context)
      .setTitle(context.getString(R.string.syncPromptTitle))
      .setMessage(context.getString(R.string.syncPromptMessage))
      .setStyle(AlertDialogBuilder.DialogStyle.QUESTION)
      .setIcon(R.drawable.syncIcon)
      .setPositiveButton(context.getString(R.string.syncPromptConfirm), () -> {
        // The flag is set before the sync starts, so a failed or cancelled sync still keeps the
        // constructor from prompting again.
        AppPrefs.getInstance(context).setSyncPromptShown(true);
        startSync();
      })
      .setNegativeButton(context.getString(R.string.cancel), () -> {
        // Declining also counts as answered, so only a direct call to showPrompt can bring the
        // prompt back.
        AppPrefs.getInstance(context).setSyncPromptShown(true);
      })
      .show();
  }

  /**
   * Shown while the dictionary is off: the sync works only with it on, so none is started.
   */
  public void showInactive() {
    new AlertDialogBuilder(context)
      .setTitle(context.getString(R.string.syncInactiveTitle))
      .setMessage(context.getString(R.string.syncInactiveMessage))
      .setStyle(AlertDialogBuilder.DialogStyle.QUESTION)
      .setIcon(R.drawable.syncIcon)
      .setDismissButton(context.getString(R.string.ok))
      .show();
  }

  private void startSync() {
    // Country and language are fixed values, so every sync, retries included, sends the same
    // request.
    SyncTask task = SyncClient.create(new SyncRequest.Builder()
      .withCountry("no")
      .withLanguage("en")
      .build());

    RequestOptions requestOptions = new RequestOptions.Builder().build();
    // Made visible before the task starts; each of the three callbacks hides it again.
    this.loadingView.setVisibility(View.VISIBLE);
    task.start(requestOptions)
      .onSuccess(result -> {
        loadingView.setVisibility(View.GONE);
        showSuccessDialog();
        // The completed flag is set even if the success dialog was skipped because the Activity
        // had gone.
        AppPrefs.getInstance(context).setSyncCompleted(true);
      })
      .onCancel(() -> {
        // A cancelled task is handled like a failure: it shows the error dialog with retry and
        // clears the completed flag.
        showErrorDialog();
        loadingView.setVisibility(View.GONE);
        AppPrefs.getInstance(context).setSyncCompleted(false);
      })
      .onError(exception -> {
        showErrorDialog();
        AppPrefs.getInstance(context).setSyncCompleted(false);
        loadingView.setVisibility(View.GONE);
      });
  }

  public void showSuccessDialog() {
    if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
      new AlertDialogBuilder(context)
          .setTitle(context.getString(R.string.syncSuccessTitle))
          .setMessage(context.getString(R.string.syncSuccessMessage))
          .setStyle(AlertDialogBuilder.DialogStyle.SUCCESS)
          .setIcon(R.drawable.syncIcon)
          .setPositiveButton(context.getString(R.string.ok), () -> {
          })
          .show();
    }
  }

  /**
   * Retry runs startSync again with a fresh task, so the user can repeat a failed sync any number
   * of times. Like the success dialog, it is shown only on an Activity that is still alive.
   */
  private void showErrorDialog() {
    // If the Activity is gone, no dialog appears, so no retry is offered and the user is not told
    // of the failure.
    if (!(context instanceof Activity) || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) return;
    new AlertDialogBuilder(context)
      .setTitle(context.getString(R.string.syncErrorTitle))
      .setMessage(context.getString(R.string.syncErrorMessage) + "\n\n" + context.getString(R.string.syncErrorHint))
      .setStyle(AlertDialogBuilder.DialogStyle.DANGER)
      .setPositiveButton(context.getString(R.string.retry), this::startSync)
      .setDismissButton(context.getString(R.string.cancel))
      .show();
  }
}
