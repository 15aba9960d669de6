/*
 * Offers every master scene from SceneManage as kind 3, named by the scene's name.
 */
package io.xlink.ldssmarthome.fragment.shortcut;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.manage.SceneManage;

import java.util.ArrayList;

/**
 * Scene shortcuts.
 */
public class SceneShortFragment extends BaseShortcutFragment {

	@Override
	protected byte getType() {
		return 3;
	}

	@Override
	protected int getTitle() {
		return R.string.shortcut_scene;
	}

	@Override
	protected ArrayList<?> getItems() {
		return SceneManage.getInstance().getScenes();
	}

	@Override
	protected String getName(Object item) {
		return ((MasterScene) item).getName();
	}

	@Override
	protected ByteArray getIp(Object item) {
		// The scene id fills the first two bytes of the field and the rest stay zero, as idToIp
		// builds it.
		return idToIp(((MasterScene) item).getSceneId());
	}
}
