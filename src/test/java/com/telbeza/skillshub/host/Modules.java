package com.telbeza.skillshub.host;

import android.content.Intent;

import com.telbeza.skillshub.activities.SkillLogActivity;
import com.telbeza.skillshub.activities.SkillsHubActivity;
import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.receiver.ModuleListFetchedReceiver;
import com.telbeza.skillshub.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

/** Test helpers: the module downloads as SkillsHubActivity runs them, and a first visit behind. */
public class Modules {

    public static SkyscapeModuleManager download(Host host) {
        final SkyscapeModuleManager manager = new SkyscapeModuleManager(host.app());
        manager.connect(CALLBACK);
        new ModuleListFetchedReceiver() {
            @Override
            public void modulelListFetched() {
                manager.fetchModuleContentAt(0);
            }
        }.registerListener(host.app());
        SkyscapeModuleManager.autoDownloadModuleList(host.app(), "anonymous", "anonymous", "anonymous", true);
        host.idle();
        return manager;
    }

    /** Marks the first-run tooltips as shown, as after a user's first visit. */
    public static void skipTour(Host host) {
        PrefUtils.markSkullToolTipShown(host.app(), true);
        PrefUtils.markInfoToolTipShown(host.app(), true);
        PrefUtils.markSectionTitleToolTipShown(host.app(), true);
        PrefUtils.markSectionDetailTitleToolTipShown(host.app(), true);
        PrefUtils.markVideoToolTipShown(host.app(), true);
        PrefUtils.markMenuToolTipShown(host.app(), true);
    }

    /**
     * Starts the app, which downloads the modules, and returns the skill log of Hand Hygiene as
     * SkillDetailsFragment opens it.
     */
    public static Intent skillLog(Host host) {
        skipTour(host);
        host.start(SkillsHubActivity.class);
        return new Intent(host.app(), SkillLogActivity.class).putExtra("section_id", 1).putExtra("skill_id", 101)
                .putExtra("skill_title", "Hand Hygiene")
                .putIntegerArrayListExtra("question_list", new ArrayList<>(Arrays.asList(5001, 5002, 5003, 5004, 5005)));
    }

    private static final ConnectionCallback CALLBACK = new ConnectionCallback() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }
    };
}
