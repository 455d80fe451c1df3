/*
 * Handles JNotify events for an htdocs directory whose entries may be template directories. A
 * created entry that passes the template-directory check is synced into the injected
 * TemplateManager. On deletion, every file-change listener registered for that directory is
 * unregistered from the shared watch-service monitor, and then the template is removed by its
 * directory name.
 */
package com.taobao.tae.sdk.service.util;

import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.io.file.monitor.WatchServiceFileChangeMonitor;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.manager.TemplateManager;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.util.ArrayList;

import net.contentobjects.jnotify.JNotifyListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HtdocsTemplateDirectoryNotifyListener implements JNotifyListener {
  private final Logger logger = LoggerFactory.getLogger(this.getClass());
  @Autowired
  private TemplateManager templateManager;
  @Override
  public void fileCreated(int wd, String htdocsDirectoryPath, String name) {
    // The event supplies the watched htdocs path and the entry name separately, so they are joined
    // to get the child directory.
    File templateDirectory = new File(htdocsDirectoryPath, name);
    if (FileSystemUtil.isTemplateDirectory(templateDirectory)) {
      templateManager.syncTemplate(templateDirectory);
    }
  }

  @Override
  public void fileDeleted(int wd, String htdocsDirectoryPath, String name) {
    // Deletion has no template-directory check, so the name of any deleted entry reaches removal.
    File templateDirectory = new File(htdocsDirectoryPath, name);
    // the template directory's own watches end with it (the changes come from the file monitor)
    for (FileChangeNotificationListener listener : new ArrayList<FileChangeNotificationListener>(SDKFileSystemUtil.getFileChangeNotificationListenersList(templateDirectory))) {
      WatchServiceFileChangeMonitor.INSTANCE.unregister(templateDirectory, listener);
    }
    // Removal is keyed on the bare entry name, not on the full path.
    templateManager.removeTemplateByDirectoryName(name);
  }

  @Override
  public void fileModified(int wd, String htdocsDirectoryPath, String name) {
    File templateDirectory = new File(htdocsDirectoryPath, name);
    if (FileSystemUtil.isTemplateDirectory(templateDirectory)) {
    }
  }

  @Override
  public void fileRenamed(int wd, String htdocsDirectoryPath, String oldName, String newName) {
  }

}
