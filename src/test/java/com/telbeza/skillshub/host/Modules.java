package com.telbeza.skillshub.host;

import com.telbeza.skillshub.api.module.ConnectionCallback;
import com.telbeza.skillshub.api.module.SkyscapeModuleManager;
import com.telbeza.skillshub.api.module.receiver.ModuleListFetchedReceiver;

/** Test helper: fetches the module list and every module as SkillsHubActivity does. */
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

    private static final ConnectionCallback CALLBACK = new ConnectionCallback() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }
    };
}
