/*
 * Manages web views stored as an entity plus a content row, linked by the web view id kept on the
 * content. Insert paths save the entity first so its id exists, then create the content, a version
 * history and a content signature, then write a log entry and send a notification. Import does the
 * same but updates records that already exist. Deletion removes access rights, version history,
 * then content with its signatures, and finally the entity. The log, jmsHelper and the history,
 * signing, access-rights and log-writing helpers come from AbstractManagementService.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewContent;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.IWebViewManagementService;
import com.vmware.o11n.service.domain.VmoWebview;
import com.vmware.o11n.service.domain.VmoWebviewcontent;
import com.vmware.o11n.service.repository.WebviewContentRepository;
import com.vmware.o11n.service.repository.WebviewRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class WebViewManagementServiceImpl extends AbstractManagementService implements IWebViewManagementService {

	@Autowired
	private WebviewRepository repository;

	@Autowired
	private WebviewContentRepository contentRepository;

	@Override
	@Transactional(readOnly = true)
	public WebView getWebViewForId(String id) throws DunesServerException {
		// Null when the id is null, not found, or the lookup failed. Errors from toModel are not
		// caught here.
		WebView retWebView = null;

		VmoWebview entity = findWebViewForId(id);
		if (entity != null) {
			retWebView = entity.toModel();
		}

		return retWebView;
	}

	@Override
	public WebView insertWebView(WebView webView) throws DunesServerException {
		WebView retWebView = null;

		if (webView != null) {
			try {
				VmoWebview entity = VmoWebview.newInstance();

				entity.fromModel(webView);
				// The entity must be saved before the content because the content row stores the
				// saved entity's id.
				entity = repository.save(entity);
				// create and save the default WebViewContent as well
				VmoWebviewcontent newContent = new VmoWebviewcontent();
				newContent.setWebViewId(entity.getId());
				newContent = contentRepository.save(newContent);

				// Here the content row is an empty default. The log entry and notification below
				// run only after every save and the signing have succeeded. Any exception returns
				// null.
				insertVersionHistory(entity.getId());
				signContent(newContent.toModel(), true);
				retWebView = entity.toModel();

				writeInLog(retWebView, "WebView created", "WebView '" + retWebView.getName() + "' created.");
				jmsHelper.notifyDunesObjectInsertedInRoot(retWebView, false);
			} catch (Exception ex) {
				retWebView = null;
				log.warn("Unable to insert a WebView", ex);
			}
		}

		return retWebView;
	}

	@Override
	public WebView insertNewWebView(WebView webView, WebViewContent wvContent, VersionHistory vh)
			throws DunesServerException {
		WebView retWebView = null;

		// Both the model and the content are required. Unlike insertWebView, the content text is
		// copied in and the given history vh is used.
		if (webView != null && wvContent != null) {
			try {
				VmoWebview entity = VmoWebview.newInstance();

				entity.fromModel(webView);
				entity = repository.save(entity);
				// create and save the WebViewContent as well
				VmoWebviewcontent newContent = new VmoWebviewcontent();
				newContent.setWebViewId(entity.getId());
				newContent.setContent(wvContent.getContent());
				newContent = contentRepository.save(newContent);

				insertNewVersionHistory(entity.getId(), vh);
				signContent(newContent.toModel(), true);
				retWebView = entity.toModel();

				writeInLog(retWebView, "WebView created", "WebView '" + retWebView.getName() + "' created.");
				jmsHelper.notifyDunesObjectInsertedInRoot(retWebView, false);
			} catch (Exception ex) {
				retWebView = null;
				log.warn("Unable to insert a new WebView", ex);
			}
		}

		return retWebView;
	}

	@Override
	public WebView importWebView(WebView webView, WebViewContent wvContent, VersionHistory vh, ContentSignature sig)
			throws DunesServerException {
		WebView retWebView = null;
		boolean isInserted = false;

		if (webView != null && wvContent != null) {
			try {
				VmoWebview entity = null;

				// Three cases: with no id, a new entity gets a fresh id and counts as inserted. If
				// the id exists, that entity is updated. If the id is unknown, a new entity keeps
				// the imported id and counts as inserted.
				if (webView.getId() == null) {
					entity = VmoWebview.newInstance();
					isInserted = true;
				} else {
					VmoWebview old = findWebViewForId(webView.getId());
					if (old != null) {
						isInserted = false;
						entity = old;
					} else {
						entity = VmoWebview.newInstance(webView.getId());
						isInserted = true;
					}
				}
				entity.fromModel(webView);
				entity = repository.save(entity);
				// create or update the WebViewContent as well
				wvContent.setWebViewId(entity.getId());
				// Reuses the first existing content row of this web view, or creates one.
				VmoWebviewcontent contentEntity = findWebViewContentForWebViewId(entity.getId());
				if (contentEntity == null) {
					contentEntity = new VmoWebviewcontent();
				}
				contentEntity.fromModel(wvContent);
				contentEntity = contentRepository.save(contentEntity);

				// import version history and content signature
				vh.setDunesObjectId(entity.getId());
				// The import signature is copied into the history only when the history has none
				// and the signature has at least one byte. Example: a history with no signature
				// and a 20-byte sig takes that sig.
				if (vh.getLastContentSignature() == null && sig != null && sig.signature != null
						&& sig.signature.length > 0) {
					vh.setLastContentSignature(sig.getSignature());
				}
				importVersionHistory(entity.getId(), vh);
				// The signature is keyed by the content row's id, not the web view id.
				createOrUpdateContentSignature(sig, contentEntity.getId());

				retWebView = entity.toModel();

				// isInserted chooses between the created and saved log entries, and between the
				// insert and update notifications.
				if (isInserted) {
					writeInLog(retWebView, "WebView created (via import)",
							"WebView '" + retWebView.getName() + "' created (via import).");
					jmsHelper.notifyDunesObjectInsertedInRoot(retWebView, false);
				} else {
					writeInLog(retWebView, "WebView saved (via import)",
							"WebView '" + retWebView.getName() + "' saved (via import).");
					jmsHelper.notifyDunesObjectUpdated(retWebView, false);
				}
			} catch (Exception ex) {
				retWebView = null;
				log.warn("Unable to import a WebView", ex);
			}
		}

		return retWebView;
	}

	@Override
	public void updateWebViewOnly(WebView webView) throws DunesServerException {
		if (webView != null) {
			try {
				// Only the entity is updated; the content is untouched. Logging and notification
				// happen only when the entity is found.
				VmoWebview entity = findWebViewForId(webView.getId());
				if (entity != null) {
					entity.fromModel(webView);
					repository.save(entity);

					writeInLog(webView, "WebView saved", "WebView '" + webView.getName() + "' saved.");

					// notify all the observers
					jmsHelper.notifyDunesObjectUpdated(webView, false);
				}
			} catch (Exception ex) {
				log.warn("Unable to update a WebView", ex);
			}
		}
	}

	@Override
	public void deleteWebView(WebView webView) throws DunesServerException {
		if (webView != null) {
			try {
				VmoWebview entity = findWebViewForId(webView.getId());
				if (entity != null) {
					deleteWithContent(entity);
					// Observers are told about the caller's model, not the deleted entity.
					jmsHelper.notifyDunesObjectDeleted(webView, false);
				}
			} catch (Exception ex) {
				log.warn("Unable to delete WebView ('" + webView.getId() + "')", ex);
			}
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Collection<WebView> getAllWebViews() throws DunesServerException {
		Collection<WebView> retCol = null;

		try {
			// Sorted by name. On failure an empty list is returned rather than null.
			Iterable<VmoWebview> entitiesCol = repository.findAll(new Sort("name"));
			retCol = DunesObjectConvertor.convertEntityToModelObjects(entitiesCol);
		} catch (Exception ex) {
			retCol = new ArrayList<WebView>();
			log.warn("Unable to find all web views", ex);
		}

		return retCol;
	}

	@Override
	@Transactional(readOnly = true)
	public WebView getWebViewForName(String name) throws DunesServerException {
		WebView retWebView = null;

		try {
			List<VmoWebview> entitiesCol = repository.findByName(name);

			if (entitiesCol != null && entitiesCol.size() > 0) {
				// When several web views share the name, only the first returned is used.
				retWebView = entitiesCol.iterator().next().toModel();
			}
		} catch (Exception ex) {
			retWebView = null;
			log.warn("Unable to find web view for name", ex);
		}

		return retWebView;
	}

	@Override
	@Transactional(readOnly = true)
	public WebView getWebViewForUrlFolder(String urlFolder) throws DunesServerException {
		WebView retWebView = null;

		try {
			List<VmoWebview> entitiesCol = repository.findByUrlFolder(urlFolder);

			if (entitiesCol != null && entitiesCol.size() > 0) {
				// When several web views share the folder, only the first returned is used.
				retWebView = entitiesCol.iterator().next().toModel();
			}
		} catch (Exception ex) {
			retWebView = null;
			log.warn("Unable to find web view for url folder", ex);
		}

		return retWebView;
	}

	@Override
	@Transactional(readOnly = true)
	public WebViewContent getWebViewContent(WebView webView) throws DunesServerException {
		WebViewContent retContent = null;

		if (webView != null) {
			try {
				Collection<VmoWebviewcontent> col = null;
				try {
					// A failed query becomes a null collection, so the result is null. The outer
					// catch covers conversion errors.
					col = contentRepository.findByWebViewId(webView.getId());
				} catch (Exception ex) {
					log.warn("Can't find web view content for webViewId '" + webView.getId() + "'", ex);
					col = null;
				}

				if (col != null && !col.isEmpty()) {
					// only return the first element
					retContent = col.iterator().next().toModel();
				}
			} catch (Exception ex) {
				retContent = null;
				log.warn("Unable to get web view content for webViewId '" + webView.getId() + "'", ex);
			}
		}

		return retContent;
	}

	@Override
	public void updateWebViewWithContent(WebView webView, WebViewContent wvContent) throws DunesServerException {
		// Only the content is null-checked; a null webView throws and the exception is caught and
		// logged. The log entry and notification run even when neither record was found.
		if (wvContent != null) {
			try {
				VmoWebview entity = findWebViewForId(webView.getId());

				if (entity != null) {
					entity.fromModel(webView);
					repository.save(entity);
				}

				// The content is found by its own id, not by the web view id, and it is re-signed
				// only when it exists.
				VmoWebviewcontent contentEntity = findWebViewContentForId(wvContent.getId());

				if (contentEntity != null) {
					contentEntity.fromModel(wvContent);
					contentRepository.save(contentEntity);
					signContent(contentEntity.toModel(), true);
				}

				writeInLog(webView, "WebView saved", "WebView '" + webView.getName() + "' saved.");

				// notify all the observers
				jmsHelper.notifyDunesObjectUpdated(webView, false);
			} catch (Exception ex) {
				log.warn("Unable to update web view content for id '" + wvContent.getId() + "'", ex);
			}
		}
	}

	private void deleteWithContent(VmoWebview entity) throws DunesServerException {
		// Dependants are removed before the entity itself.
		deleteAccessRights(entity.getId());
		deleteVersionHistoryForDunesObject(entity.getId(), "WebView", null);
		deleteContent(entity.getId());
		// delete the actual data
		repository.delete(entity);
	}

	private void deleteContent(String id) throws DunesServerException {
		List<VmoWebviewcontent> col = contentRepository.findByWebViewId(id);
		if (null != col) {
			for (VmoWebviewcontent content : col) {
				// Each content row's signature is deleted before the row.
				deleteContentSignature(content.getId());
				contentRepository.delete(content);
			}
		}
	}

	/**
	 * Repository errors are swallowed, so a failed lookup returns null like a missing id.
	 */
	private VmoWebview findWebViewForId(String anId) {
		VmoWebview entity = null;

		if (anId != null) {
			try {
				entity = repository.findOne(anId);
			} catch (Exception ex) {
				entity = null;
			}
		}

		return entity;
	}

	/**
	 * Returns the first content row of the web view, or null if there is none or the query fails.
	 */
	private VmoWebviewcontent findWebViewContentForWebViewId(String anId) {
		VmoWebviewcontent entity = null;

		if (anId != null) {
			try {
				List<VmoWebviewcontent> col = contentRepository.findByWebViewId(anId);
				if (col != null && !col.isEmpty()) {
					entity = col.iterator().next();
				}
			} catch (Exception ex) {
				entity = null;
			}
		}

		return entity;
	}

	/**
	 * Looks up content by its own primary key. Errors become null.
	 */
	private VmoWebviewcontent findWebViewContentForId(String anId) {
		VmoWebviewcontent entity = null;

		if (anId != null) {
			try {
				entity = contentRepository.findOne(anId);
			} catch (Exception ex) {
				entity = null;
			}
		}

		return entity;
	}
}
