/*
 * Shows the rate-me prompt reached from HomeContent. Three of its buttons write the reminder time
 * that HomeContent.showRateMeReminder reads, then return to the home content; the mail button and
 * the rating step reuse actions from AboutContent.
 */
package ch.garsator.upnpplayer.ui.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.actionbar.AboutActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;

import java.util.List;

public class RateMeReminderContent extends AbstractContent<AboutActionBarEntry> {

    private AboutActionBarEntry actionBarEntry;

    @Override
    public int getLayoutId() {
        return R.layout.rate_me_reminder;
    }

    @Override
    public void onCreate() {
        Button sendMailBtn = (Button) baseView.findViewById(R.id.ratemereminder_send_mail_btn);
        // The mail button leaves the reminder time unchanged, so the prompt can appear again on a
        // later start.
        sendMailBtn.setOnClickListener(new AboutContent.MailAction(baseView));

        Button rateBtn = (Button) baseView.findViewById(R.id.ratemereminder_rate_btn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //never remind again
                setNextRemind(-1L);
                // The reminder is disabled before delegating to the rating action, so it stays
                // disabled whatever that action does.
                new AboutContent.MarketAction(baseView).onClick(v);
                backButtonPressed();
            }
        });

        Button laterBtn = (Button) baseView.findViewById(R.id.ratemereminder_later_btn);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //remind again in 2 days
                setNextRemind(System.currentTimeMillis() + 172800000L);
                backButtonPressed();
            }
        });

        Button neverBtn = (Button) baseView.findViewById(R.id.ratemereminder_never_btn);
        neverBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 is the negative "never" marker that HomeContent checks first.
                setNextRemind(-1L);
                backButtonPressed();
            }
        });
    }

    /**
     * Updates the next remind preference value.
     *
     * @param nextRemind Will set the next remind time. Set to negative to prevent remind action.
     */
    private void setNextRemind(long nextRemind) {
        SharedPreferences preferences = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(HomeContent.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(HomeContent.PREFS_NEXT_RATE_ME_REMINDER, nextRemind);
        // commit writes synchronously before backButtonPressed reloads home, so the new value is
        // in place when home checks the reminder again.
        editor.commit();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AboutActionBarEntry getActionBarEntry() {
        if (actionBarEntry == null) {
            actionBarEntry = new AboutActionBarEntry();
        }
        return actionBarEntry;
    }

    @Override
    public InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
        return null;
    }

    @Override
    public boolean backButtonPressed() {
        // Back always returns to the home content and reports the press as handled.
        baseView.loadContent(Content.HOME);
        return true;
    }
}
