/*
 * Shows a node's icon, name and size together with share controls. The main switch (handled by
 * OnShareLinkChangeListener) creates or deletes the share. The upload, password, expiry and
 * description switches edit one ShareBody that updateShare sends whole to the server. Password,
 * description and custom token arrive from child dialogs as EventBus events, which this fragment
 * receives only between onResume and onPause. The expiry date arrives through onDateSet. The token
 * is kept in a field, replaced from the X-Sharetoken header after each 2xx update, and shown as
 * web address + "/s/" + token. For an unshared node with a connection, the switch is turned on at
 * creation time, which creates a share at once.
 */
package nl.cyrolia.stack.android.common.dialogs.share;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.Share;
import nl.cyrolia.stack.android.backend.share.ShareBody;
import nl.cyrolia.stack.android.common.views.TopBarLoader;
import nl.cyrolia.stack.android.nodes.RefreshNodesEvent;
import nl.cyrolia.stack.android.nodes.views.list.NodeIconHelper;
import nl.cyrolia.stack.android.nodes.views.list.SelectionModeChangedEvent;
import nl.cyrolia.stack.android.util.IntentUtil;
import nl.cyrolia.stack.android.util.ScreenDensityUtil;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.anim.AnimUtil;
import nl.cyrolia.stack.android.util.formatters.LastModifiedRelativeNodeFormatter;
import nl.cyrolia.stack.android.util.formatters.SizeFormatter;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.android.schedulers.AndroidSchedulers;

public class ShareNodeDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Argument keys. The token key is written by newInstance and by setCustomName.
     */
    private static final String CUSTOM_SHARE_TOKEN = "customName";
    private static final String CUSTOM_DESCRIPTION = "customDescription";
    public static final String NODE = "node";

    /**
     * Static, so every instance shares it; each onCreate replaces it with one built on the current
     * context.
     */
    private static LastModifiedRelativeNodeFormatter dateFormatter;
    private static SizeFormatter sizeFormatter = new SizeFormatter();

    private TopBarLoader loader;
    private SuperAndroidQuery saq;

    private Node node;
    /**
     * The single request body for create and update. It is mutated by the switches and events,
     * replaced by updateView for an existing share, and reset by the listener after a deletion.
     */
    private ShareBody shareBody = new ShareBody();
    private String shareToken;
    private String shareDescription;

    /**
     * The token argument is added only when the node already has a share. Otherwise getShareToken
     * returns null.
     */
    public static ShareNodeDialog newInstance(final Node node) {
        final ShareNodeDialog shareNodeDialog = new ShareNodeDialog();
        Bundle args = new Bundle();
        args.putSerializable(NODE, node);
        final Share share = node.getShare();
        if (share != null) {
            args.putString(CUSTOM_SHARE_TOKEN, share.getToken());
        }
        shareNodeDialog.setArguments(args);
        return shareNodeDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormatter = new LastModifiedRelativeNodeFormatter(getContext());
        node = (Node) getArguments().get(NODE);
        shareToken = getShareToken();
        shareDescription = getDescription();
    }

    private String getShareToken() {
        return getArguments().getString(CUSTOM_SHARE_TOKEN);
    }

    /**
     * Called from the listener's network callbacks, which can arrive after the fragment is
     * detached. In that case only the field is updated.
     */
    void setSharedToken(final String shareToken) {
        this.shareToken = shareToken;
        if (getContext() == null) {
            return;
        }
        saq.id(R.id.actualShareLink).getTextView().setText(getFullShareLink());
    }

    private String getDescription() {
        return getArguments().getString(CUSTOM_DESCRIPTION);
    }

    void setDescription(final String shareDescription) {
        this.shareDescription = shareDescription;
        saq.id(R.id.shareDescription).getTextView().setText(this.shareDescription);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        // Inflated without a parent, because the AlertDialog supplies the container; this is why
        // lint is suppressed above.
        final View shareDetailView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share, null);

        saq = new SuperAndroidQuery(shareDetailView);
        NodeIconHelper.setIcon(getContext(),
                node,
                saq.id(androidx.media.R.id.icon).getImageView(),
                getContext().getResources().getDimensionPixelSize(R.dimen.image_preview_list_size),
                getContext().getResources().getDimensionPixelSize(R.dimen.image_preview_list_size));
        saq.id(R.id.name).text(node.getName());
        saq.id(R.id.size).text(sizeFormatter.format(node));

        loader = saq.id(R.id.loader).getView(TopBarLoader.class);
        loader.setColors(new int[]{
                ContextCompat.getColor(getContext(), R.color.headerColor),
                ContextCompat.getColor(getContext(), R.color.colorPrimary)
        });

        // "Get link" hands the full URL to a share intent and then closes this dialog.
        saq.id(R.id.getLink).clicked(createShareLink());
        saq.id(R.id.allowUploads).visibleOrGone(node.isDir());
        builder.setView(shareDetailView);
        final SwitchCompat compoundButton = saq.id(R.id.shareSwitch).getSwitchCompat();
        // The description must be read before updateView, because updateView builds the new
        // ShareBody from shareDescription. Unchecking the description switch here sends nothing,
        // since the switch listeners are attached only further down.
        if (node.isShared() && hasNetworkConnection()) {
            if (node.getShare().hasDescription()) {
                shareDescription = node.getShare().getDescription();
                saq.id(R.id.shareDescription).getTextView().setText(shareDescription);
                saq.id(R.id.shareDescription).visible();
            } else {
                saq.id(R.id.shareDescriptionSwitch).getSwitchCompat().setChecked(false);
            }
            updateView(compoundButton);
        }


        // The name dialog is prefilled with the current token, and its result comes back as a
        // CustomShareNameEvent.
        saq.id(R.id.customLink).getView().setOnClickListener(view -> {
            if (hasNetworkConnection()) {
                final CustomShareNameDialog newFragment = CustomShareNameDialog.Companion.newInstance(shareToken);
                final FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    newFragment.show(fm, "customShareNameDialog");
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
            }
        });

        final View copyIcon = saq.id(R.id.copyLink).getView();
        // Adjusts the right margins of the two icons to 2 and 1 units (converted to pixels) so
        // they line up.
        uiTweakToAlignIcons(copyIcon.findViewById(R.id.customNameIcon),
                saq.id(R.id.getLink).getView().findViewById(R.id.customNameIcon));
        copyIcon.setVisibility(View.VISIBLE);
        copyIcon.setOnClickListener(view -> {
            final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has an empty label; only the full link is copied.
            final ClipData clip = ClipData.newPlainText("", getFullShareLink());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), getContext().getString(R.string.share_copied), Toast.LENGTH_SHORT).show();
        });

        // Attached after updateView, so restoring an existing share's checked state does not
        // create it again. For an unshared node, the setChecked(true) below does reach the
        // listener and creates the share.
        compoundButton.setOnCheckedChangeListener(new OnShareLinkChangeListener(getContext(), this, node, saq.id(R.id.shareOptions).getView()));
        if (!node.isShared() && hasNetworkConnection()) {
            compoundButton.setChecked(true);
        }
        // The option listeners come after the initial state is restored, so filling the switches
        // neither sends updates nor opens prompts.
        saq.id(R.id.allowUploads).getSwitchCompat().setOnCheckedChangeListener((compoundButton1, checked) -> onAllowUploadsCheckedChange(checked));
        saq.id(R.id.passwordProtectSwitch).getSwitchCompat().setOnCheckedChangeListener((compoundButton1, checked) -> onPasswordProtectedCheckedChange(checked));
        saq.id(R.id.expirationDateSwitch).getSwitchCompat().setOnCheckedChangeListener((compoundButton1, checked) -> onExpirationDateCheckedChange(checked));
        saq.id(R.id.shareDescriptionSwitch).getSwitchCompat().setOnCheckedChangeListener((compoundButton1, checked) -> onDescriptionCheckedChange(checked));

        return builder.create();
    }

    private void uiTweakToAlignIcons(final View customNameIcon, final View copyLinkIcon) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customNameIcon.getLayoutParams();
        layoutParams.setMargins(0, 0, ScreenDensityUtil.convertToPixels(2, getActivity()), 0);
        customNameIcon.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) copyLinkIcon.getLayoutParams();
        layoutParams2.setMargins(0, 0, ScreenDensityUtil.convertToPixels(1, getActivity()), 0);
        copyLinkIcon.setLayoutParams(layoutParams2);
    }

    private void onAllowUploadsCheckedChange(final boolean checked) {
        shareBody.setAllowUpload(checked);
        updateShare(false);
    }

    /**
     * Turning the option on only opens the prompt. The update is sent when the SharePasswordEvent
     * arrives in setPassword.
     */
    private void onPasswordProtectedCheckedChange(final boolean checked) {
        if (checked) {
            //prompt password, after that update the share
            final DialogFragment newFragment = new AskPasswordDialog();
            final FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                newFragment.show(fragmentManager, "");
            }
        } else {
            //update without password
            shareBody.setPassword(null);
            updateShare(false);
        }
    }

    /**
     * Turning the option on opens a date picker and waits for onDateSet. Turning it off clears the
     * expiry and updates immediately.
     */
    private void onExpirationDateCheckedChange(final boolean checked) {
        saq.id(R.id.expirationDate).visibleOrInvisible(checked);
        if (checked) {
            //prompt date, after that update the share
            // tomorrow as default date
            final DateTime tomorrow = DateTime.now().plusDays(1);
            final int day = tomorrow.getDayOfMonth();
            // Joda months run from 1 and the picker's from 0, so month 3 becomes picker month 2.
            final int month = tomorrow.getMonthOfYear() - 1; //january is month 0
            final int year = tomorrow.getYear();

            final DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.AlertDialogTheme, this, year, month, day);
            dialog.show();
        } else {
            //update without date
            shareBody.setExpiresAt(null);
            updateShare(false);
        }
    }

    /**
     * The description goes out only after the child dialog posts a CustomShareDescriptionEvent.
     * Clearing it updates with a toast.
     */
    private void onDescriptionCheckedChange(final boolean checked) {
        saq.id(R.id.shareDescription).visibleOrInvisible(checked);
        if (checked) {
            final DialogFragment newFragment = new CustomShareDescriptionDialog();
            final FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                newFragment.show(fragmentManager, "");
            }
        } else {
            //update without description, clear in dialog
            shareBody.setsDescription(null);
            saq.id(R.id.shareDescription).text("");
            updateShare(true);
        }
    }

    /**
     * Fills the switches and fields from the node's existing share.
     */
    private void updateView(final SwitchCompat compoundButton) {
        if (hasNetworkConnection()) {
            compoundButton.setChecked(true);
            AnimUtil.expand(saq.id(R.id.shareOptions).getView());
            shareToken = node.getShare().getToken();
            shareBody = new ShareBody(node.getShare().getExpiresAt(), null, node.getShare().isAllowUpload(), shareDescription);

            saq.id(R.id.allowUploads).getSwitchCompat().setChecked(node.getShare().isAllowUpload());
            saq.id(R.id.passwordProtectSwitch).getSwitchCompat().setChecked(node.getShare().isHasPassword());
            saq.id(R.id.expirationDateSwitch).getSwitchCompat().setChecked(node.getShare().hasExpiration());
            saq.id(R.id.shareDescriptionSwitch).getSwitchCompat().setChecked(node.getShare().hasDescription());
            if (node.getShare().hasExpiration()) {
                final DateTime expiresAt = new DateTime(node.getShare().getExpiresAt());
                // The stored expiry is treated as seconds and multiplied to milliseconds, so 1,000
                // becomes 1,000,000 ms. This mirrors the division in onDateSet.
                final DateTime expiresAtinMillis = new DateTime(expiresAt.getMillis() * 1000);
                setDate(expiresAtinMillis);
            }
            saq.id(R.id.actualShareLink).getTextView().setText(getFullShareLink());
            saq.id(R.id.shareDescription).getTextView().setText(node.getShare().getDescription());
        } else {
            compoundButton.setChecked(false);
            Toast.makeText(getContext(), getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window exists by onStart, so its background can be replaced here.
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dialog_bg)));
    }

    private View.OnClickListener createShareLink() {
        return view -> {
            IntentUtil.shareText(getContext(), getFullShareLink());
            dismiss();
        };
    }

    private String getFullShareLink() {
        // The token is appended to the web address from the login preferences after "/s/".
        return LoginPreferences.getStackWebadres(getContext()).get() + "/s/" + shareToken;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; events posted at other times are not delivered to this
        // dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh event is posted sticky, so a subscriber that registers later still receives
        // the last one. The selection event is posted as well, each time the dialog pauses.
        EventBus.getDefault().postSticky(new RefreshNodesEvent());
        EventBus.getDefault().post(new SelectionModeChangedEvent(0));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void setCustomName(final CustomShareNameEvent event) {
        final String name = event.getName();
        getArguments().putString(CUSTOM_SHARE_TOKEN, name);
        shareBody.setToken(name);

        shareToken = name;

        updateShare(true);
    }

    @Subscribe
    public void setPassword(final AskPasswordDialog.SharePasswordEvent event) {
        // The password is stored in the body and sent at once, without a toast.
        shareBody.setPassword(event.getPassword());
        updateShare(false);
    }

    @Subscribe
    public void setCustomDescription(final CustomShareDescriptionEvent event) {
        shareBody.setsDescription(event.getDescription());
        saq.id(R.id.shareDescription).text(event.getDescription());

        updateShare(false);
    }

    // the callback received when the user "sets" the Date in the DatePickerDialog
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's 0-based month is turned back to 1-based: picker month 2, day 7 gives
        // "year-3-7".
        final DateTime selectedDate = DateTime.parse(String.valueOf(year) + '-' + (month + 1) + '-' + dayOfMonth);

        // Stored as seconds, the unit updateView multiplies back to milliseconds.
        final long selectedDateMillis = selectedDate.getMillis() / 1000;

        shareBody.setExpiresAt(selectedDateMillis);
        setDate(selectedDate);
        updateShare(false);
    }

    public void setDate(final DateTime selectedDate) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
        String dateAsString = formatter.print(selectedDate);
        saq.id(R.id.expirationDate).text(dateAsString);
        saq.id(R.id.expirationDate).visible();
    }

    /**
     * Sends the whole current ShareBody. Any response stops the loader, but only a 2xx replaces
     * the token from the header. The context checks skip view work when the reply arrives after
     * the fragment is detached. showMessage decides whether the "updated" toast appears.
     */
    private void updateShare(final boolean showMessage) {
        loader.startLoading();
        StackApiFactory.getInstance().getStackApi().updateShare(node.getId(), shareBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            loader.stopLoading();
                            if (response.code() >= 200 && response.code() < 300) {
                                shareToken = response.headers().get("X-Sharetoken");
                            }
                            if (getContext() == null) {
                                return;
                            }
                            saq.id(R.id.actualShareLink).getTextView().setText(getFullShareLink());
                            final String message = getContext().getString(R.string.share_updated);
                            if (showMessage) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        , throwable -> {
                            //update went wrong
                            if (getContext() == null) {
                                return;
                            }
                            Toast.makeText(getContext(), "update share is mislukt", Toast.LENGTH_LONG).show();
                            loader.onError();
                        });
    }

    TopBarLoader getLoader() {
        return loader;
    }

    ShareBody getShareBody() {
        return shareBody;
    }

    /**
     * requireContext throws if the fragment is detached. The check itself matches the listener's:
     * it is true if any Wi-Fi or mobile network is connected.
     */
    boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkConnections = connectivityManager.getAllNetworkInfo();
        boolean connected = false;
        for (NetworkInfo networkConnection : networkConnections) {
            if (isNetworkTypeConnected(networkConnection, "WIFI") ||
                    isNetworkTypeConnected(networkConnection, "MOBILE")) {
                connected = true;
            }
        }
        return connected;
    }

    private boolean isNetworkTypeConnected(final NetworkInfo networkConnection, final String typeName) {
        return networkConnection.getTypeName().equalsIgnoreCase(typeName) && networkConnection.isConnected();
    }
}
