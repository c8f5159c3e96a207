/*
 * Shows the saved drafts and exported videos in paged grids and acts on the grid's taps. Each
 * onResume rescans drafts through ProjectDraftManager, reads the video list from
 * StudioInfoProvider, splits both into pages of six and hands them to HomeDraftsView, whose
 * listener calls back here. Editing a draft restores a VideoProject from its current memento and
 * passes it to VideoActivity through a static field. Deleting goes through a confirm dialog, while
 * sharing and playing hand a FileProvider URI to another app.
 */
package com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.R;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.utils.StudioInfoProvider;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.DraftBadDialog;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.DraftDelDialog;
import com.jalvomex.videocutter.magicstar.effectsforvideos.videoeditor.movieeffects.widgets.HomeDraftsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaClip;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

/**
 * The launcher: the drafts and saved videos, and the button that starts a new project.
 */
public class HomeActivity extends FragmentActivityTemplate {
	/** Each page of the home's pager holds 2 rows of 3. */
	private static final int PAGE_SIZE = 6;
	/**
	 * Set in onCreate; onResume and every listener callback below use it without a null check.
	 */
	private HomeDraftsView homeDraftsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		homeDraftsView = (HomeDraftsView) findViewById(R.id.home_drafts_view);
		homeDraftsView.setHomeDraftsListener(homeDraftsListener);
		findViewById(R.id.btn_new_project).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, GalleryActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescanned on every resume, so drafts saved or deleted while another screen was on top
		// show up on return.
		ProjectDraftManager manager = ProjectDraftManager.getInstance();
		manager.searchNativeDrafts();
		List<ProjectDraft> drafts = new ArrayList<>();
		for (int i = 0; i < manager.getCount(); i++) {
			drafts.add(manager.getDraft(i));
		}
		homeDraftsView.updateDraftsAndStudio(toPages(drafts), toPages(new StudioInfoProvider(this).getList()));
	}

	/**
	 * Example: 14 items give pages of 6, 6 and 2; an empty list gives no pages. Each page is
	 * copied out of subList, so it is not a view of the source list.
	 */
	private static <T> List<List<T>> toPages(List<T> items) {
		List<List<T>> pages = new ArrayList<>();
		for (int i = 0; i < items.size(); i += PAGE_SIZE) {
			pages.add(new ArrayList<>(items.subList(i, Math.min(i + PAGE_SIZE, items.size()))));
		}
		return pages;
	}

	private Uri getVideoUri(MediaClip mediaClip) {
		// Turns the file path into a content URI under the app's provider authority; the receiving
		// app can read it only because the callers add FLAG_GRANT_READ_URI_PERMISSION.
		return FileProvider.getUriForFile(this, SysConfig.FILE_PROVIDER, new File(mediaClip.getPath()));
	}

	/**
	 * The listener of a draft dialog's buttons: OK deletes the draft from the disk and the grid.
	 */
	private View.OnClickListener deleteDraftOnOk(final Dialog dialog, final ProjectDraft projectDraft) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other button only dismisses. On OK the draft deletes itself first, then
				// leaves the manager's list, then the grid.
				if (v.getId() == R.id.btn_exit_ok) {
					projectDraft.delProjectDraft();
					ProjectDraftManager.getInstance().delProjectDraft(projectDraft);
					homeDraftsView.delDraft(projectDraft);
				}
				dialog.dismiss();
			}
		};
	}

	private HomeDraftsView.HomeDraftsListener homeDraftsListener = new HomeDraftsView.HomeDraftsListener() {
		@Override
		public void onClickDraftsEdit(ProjectDraft projectDraft) {
			// GalleryActivity clears videoProject and sends PROJECT_FROM_NEW; here the static
			// project and draft holder are filled before startActivity, and PROJECT_FROM_DRAFT is
			// sent instead.
			VideoProject project = new VideoProject();
			project.restoreFromMemento(projectDraft.getNowMemento());
			ProjectDraftHolder.SetProjectDraft(projectDraft);
			VideoActivity.videoProject = project;
			Intent intent = new Intent(HomeActivity.this, VideoActivity.class);
			intent.putExtra(VideoActivity.PROJECT_TYPE_KEY, VideoActivity.PROJECT_FROM_DRAFT);
			startActivity(intent);
		}

		@Override
		public void onClickDraftsDel(final ProjectDraft projectDraft, int type) {
			// The delete and bad-draft dialogs share deleteDraftOnOk, so OK on either removes the
			// draft the same way.
			final DraftDelDialog dialog = new DraftDelDialog(HomeActivity.this);
			dialog.show();
			dialog.setOnClickListener(deleteDraftOnOk(dialog, projectDraft));
		}

		@Override
		public void onClickShareVideo(MediaClip mediaClip, int type) {
			// Sends the video through a chooser titled with the app name instead of opening a
			// default app directly.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, getVideoUri(mediaClip));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
		}

		@Override
		public void onClickPlayVideo(MediaClip mediaClip) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(getVideoUri(mediaClip), "video/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}

		@Override
		public void onClickVideoDel(MediaClip mediaClip, StudioInfoProvider studioInfoProvider, List<MediaClip> mediaClipList) {
			// The stored record is removed first, then the grid cell.
			studioInfoProvider.deleteVideoItemInfo(mediaClip);
			homeDraftsView.delVideo(mediaClip);
		}

		@Override
		public void onClickBadDraft(final ProjectDraft projectDraft) {
			final DraftBadDialog dialog = new DraftBadDialog(HomeActivity.this);
			dialog.show();
			dialog.setOnClickListener(deleteDraftOnOk(dialog, projectDraft));
		}
	};
}
