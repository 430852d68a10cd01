/*
 * Runs a Swing internal frame that browses local folders and a file server side by side and moves
 * files through a transfer queue. Connecting sends a text handshake on a control channel and reads
 * a "type:port" reply. It then opens a second transfer channel on that port and starts one worker
 * per channel. Browsing and queue processing write ChannelMsg requests on the control channel, and
 * each file transfer is also handed to the transfer worker through the fileMessages queue. The
 * fields curLocalPath and curRemotePath are shared state: every enqueued row is stamped with them,
 * and folder processing moves them into folders and back out, while queue processing always works
 * on row 0, which is the row setCurFileValid and removeInvalidQueue act on.
 */
package mibevia.managers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import mibevia.consts.EnvConst;
import mibevia.consts.FailureType;
import mibevia.enums.ChannelSubCodeType;
import mibevia.enums.FileServerRight;
import mibevia.enums.NavType;
import mibevia.enums.ResourceType;
import mibevia.enums.TierType;
import mibevia.enums.TransferType;
import mibevia.messages.ChannelMsg;
import mibevia.messages.FileStatusMsg;
import mibevia.messages.FileTransferMsg;
import mibevia.ui.dialogs.FileSearchDialog;
import mibevia.ui.entities.ConnType;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.FileClientTransferWorker;
import mibevia.ui.workers.FileClientWorker;
import mibevia.ui.workers.TransNamedResource;
import mibevia.ui.workers.user.NamedResource;
import mibevia.utils.file.FileBrowse;

import org.springframework.util.StringUtils;

public class FileClientManager extends AbstractManager {

	/**
	 * True only between a successful handshake and handleDisconnect; the connect action checks it
	 * so a second click does not open another channel pair.
	 */
	boolean isConnected;
	/**
	 * The control endpoint built from the site's host and port; address2 below is the same host
	 * with the port returned in the handshake reply.
	 */
	SocketAddress address;
	SocketAddress address2;
	SiteInfo site;
	FileClientWorker worker;
	FileClientTransferWorker transferWorker;

	public FileTableCustModel localmodel;
	public FileTableCustModel remotemodel;
	Vector localdata;
	Vector remotedata;
	Vector queuedata;
	JTable queueTable;
	JTable localListing;
	JTable remoteListing;

	/**
	 * The folder the local pane shows; "" stands for the top-level listing produced by
	 * FileBrowse(0, "").
	 */
	String curLocalPath = new String();
	/**
	 * The folder last requested on the server; a lone separator means its root, and folders
	 * directly under the root are held without a leading separator.
	 */
	String curRemotePath = new String();
	// the panes' folders while a downloaded folder's listing is queued
	String paneLocalPath;
	String paneRemotePath;

	public QueueModel queueModel;
	public JMenuItem proccessQueue;

	JToolBar navToolBar;

	JComboBox localPath;
	JComboBox remotePath;

	/**
	 * The transfer channel, opened only after the control handshake is accepted and then passed to
	 * the transfer worker.
	 */
	SocketChannel transclient;

	JPopupMenu remoteContextMenu;
	JPopupMenu localContextMenu;
	JPopupMenu queueContextMenu;

	FileSearchDialog searchDialog;

	/**
	 * A SynchronousQueue holds no element, so put blocks the calling thread, here the Swing event
	 * thread, until a consumer such as the transfer worker, which receives this queue, takes the
	 * message.
	 */
	BlockingQueue<FileTransferMsg> fileMessages = new SynchronousQueue<FileTransferMsg>();
	/**
	 * Handed to the transfer worker together with fileMessages; nothing in this class reads or
	 * writes it.
	 */
	BlockingQueue<FileStatusMsg> statusMessages = new SynchronousQueue<FileStatusMsg>();

	public FileClientManager(ConnManager cm, SiteInfo site) {
		super("File Client: " + site.getName(), TierType.CLIENT, cm);

		// Only closing does work: it closes the control channel if connected and unregisters this
		// frame from the ConnManager; the other callbacks are empty.
		InternalFrameListener listener = new InternalFrameListener() {
			@Override
			public void internalFrameActivated(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				try {
					if(FileClientManager.this.client != null && FileClientManager.this.client.isConnected()) {
						FileClientManager.this.client.close();
					}

					cm.removeManagerFrame(NavType.FILE_CLIENT, FileClientManager.this);
				} catch (IOException ex) {
				}
			}

			@Override
			public void internalFrameDeactivated(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
			}

			@Override
			public void internalFrameOpened(InternalFrameEvent e) {
			}

		};
		this.addInternalFrameListener(listener);

		this.name = site.getName();
		this.site = site;

		// initial paths
		curRemotePath = (File.separator);
		// The empty local path matches the top-level listing that the last line of the constructor
		// loads, which gets no Parent Dir row.
		curLocalPath = "";

		// setup left panel
		localdata = new Vector(10, 10);
		localmodel = new FileTableCustModel();

		// setup right panel
		remotedata = new Vector(10, 10);
		remotemodel = new FileTableCustModel();

		// setup queue
		queuedata = new Vector(10, 10);

		final Map<Object, Icon> icons = new HashMap<Object, Icon>();
		icons.put(ResourceType.DRIVE, MetalIconFactory.getTreeHardDriveIcon());
		icons.put(ResourceType.FOLDER, MetalIconFactory.getTreeFolderIcon());
		icons.put(ResourceType.FILE, MetalIconFactory.getTreeLeafIcon());
		icons.put(ResourceType.PARENT_DIR, MetalIconFactory.getFileChooserUpFolderIcon());

		final int defWidth = 1200;
		final int defHeight = 900;

		setBounds(50, 50, defWidth, defHeight);

		// Local Field Panel ---------- START
		JPanel localFieldPanel = new JPanel(new BorderLayout());

		localPath = new JComboBox();
		localFieldPanel.add(localPath, BorderLayout.NORTH);

		localListing = new JTable(localmodel);
		localListing.setShowGrid(false);

		JScrollPane localScroll = new JScrollPane(localListing);
		localScroll.getViewport().setBackground(Color.white);
		localFieldPanel.add(localScroll);

		// Queue Table ---------- START
		queueModel = new QueueModel();
		queueTable = new JTable(queueModel);
		queueTable.setShowGrid(false);
		// Progress changes reach this listener through updateProgress; the setValueAt call here
		// fires no event, so the listener does not run again for the same change.
		queueModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					int col = e.getColumn();

					if (col == 3) {
						int row = e.getFirstRow();

						// Re-apply the progress value of the updated cell
						QueueModel tm = (QueueModel) e.getSource();
						Integer val = (Integer) tm.getValueAt(row, col);
						tm.setValueAt(val, row, col);
					}
				}
			}
		});
		ProgressCellRenderer pcr = new ProgressCellRenderer();
		TableColumnModel queueColumns = queueTable.getColumnModel();
		// Specifies the cell renderer for the progress column...
		queueColumns.getColumn(3).setCellRenderer(pcr);
		// End Queue Table ---------- END

		// Remote Part ---------- START
		JPanel remoteFieldPanel = new JPanel(new BorderLayout());

		remotePath = new JComboBox();
		remoteFieldPanel.add(remotePath, BorderLayout.NORTH);

		remoteListing = new JTable(remotemodel);
		remoteListing.setShowGrid(false);

		JScrollPane remoteScroll = new JScrollPane(remoteListing);
		remoteScroll.getViewport().setBackground(Color.white);
		remoteFieldPanel.add(remoteScroll);

		remoteListing.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					if (event.getClickCount() == 2) {
						int selrow = remoteListing.getSelectedRow();

						if (selrow >= 0) {
							NamedResource selRec = remotemodel
									.getObjectAtRow(selrow);

							if (selRec != null) {
								if (selRec != null) {

									// Going up strips the last segment, so "docs/a" becomes
									// "docs", and a path with no separator such as "docs" goes
									// back to the root separator; the request is sent with the new
									// path before curRemotePath is updated.
									if (new Integer(ResourceType.PARENT_DIR)
											.equals(selRec.getResourceType())) {

										if (curRemotePath.contains(File.separator)) {
											int idx = curRemotePath
													.lastIndexOf(File.separator);
											String tempPath = curRemotePath
													.substring(0, idx);

											sendPathRequest(tempPath,
													ChannelSubCodeType.LIST_TO_REMOTE);

											curRemotePath = tempPath;
										} else {
											String tempPath = File.separator;

											sendPathRequest(tempPath,
													ChannelSubCodeType.LIST_TO_REMOTE);

											curRemotePath = tempPath;
										}
									} else if (new Integer(ResourceType.FOLDER)
											.equals(selRec.getResourceType())) {
										String selRecName = selRec.getName();
										String tempPath = selRecName;
										// Folders under the root are requested by bare trimmed
										// name, such as "docs"; deeper folders are appended, so
										// "docs" and "a" give "docs/a" with a "/" separator.
										if (isRootPath(curRemotePath)) {
											tempPath = selRecName.trim();
										} else {
											tempPath = curRemotePath
													+ File.separator
													+ selRecName;
										}

										sendPathRequest(
												tempPath,
												ChannelSubCodeType.LIST_TO_REMOTE);

										curRemotePath = tempPath;
									}
								}
							}
						}
					}
				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});

		FileCellRenderer remoteRenderer = new FileCellRenderer();

		TableColumnModel remoteColumns = remoteListing.getColumnModel();
		// Specifies the cell renderer for the file name column...
		remoteColumns.getColumn(0).setCellRenderer(remoteRenderer);

		remoteContextMenu = new JPopupMenu();
		JMenuItem addDownloadToQueue = new JMenuItem("Add To Queue");

		addDownloadToQueue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// With no selection getSelectedRow is -1, getObjectAtRow returns null and nothing
				// is queued; otherwise the remote model's own record is stamped with both current
				// paths and the download type.
				NamedResource rec = remotemodel
						.getObjectAtRow(remoteListing.getSelectedRow());
				if (rec != null) {
					rec.setDestPath(curLocalPath);
					rec.setRemotePath(curRemotePath);
					rec.setTransferType(TransferType.DOWNLOAD);

					List<NamedResource> newrecs = new ArrayList<NamedResource>();
					newrecs.add(rec);

					addQueueData(newrecs);
				}
			}
		});
		remoteContextMenu.add(addDownloadToQueue);

		remoteListing.setComponentPopupMenu(remoteContextMenu);

		// End Remote Part -------------------- END

		// Setup Queue Context Menu ----------- START
		queueContextMenu = new JPopupMenu();
		proccessQueue = new JMenuItem("Process Queue");

		proccessQueue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
			
				// Each pass looks only at row 0. Rows that are skipped or expanded are popped and
				// the loop goes on, while a file row sends one request and returns with itself
				// still in front, so later rows are handled only when this action runs again.
				while(queueModel.getRowCount() > 0) {
					final NamedResource rec = queueModel.getObjectAtRow(0);
					
					// Folder rows leave the queue at once; for uploads the folder's contents are
					// inserted at the front in their place.
					if (rec.getResourceType() == ResourceType.FOLDER) {

						queueModel.popFront();

						// Download folder names holding a separator, or equal to "." or "..", are
						// dropped without creating anything locally.
						if (rec.getTransferType() == TransferType.DOWNLOAD
								&& !isSingleSegment(rec.getName())) {
							continue;
						}

						// descend into the folder on both sides
						paneLocalPath = curLocalPath;
						paneRemotePath = curRemotePath;
						curLocalPath = rec.getDestPath() + File.separator
								+ rec.getName();
						curRemotePath = isRootPath(rec.getRemotePath()) ? rec.getName()
								: rec.getRemotePath() + File.separator + rec.getName();

						if (rec.getTransferType() == TransferType.UPLOAD) {
							// Upload: create the remote path, then queue the
							// folder's contents for transfer

							sendCreatePath(curRemotePath);

							// The children are queued under the new current paths, so each gets
							// this folder as its local and remote path; addQueueData puts them at
							// the front, and the loop continues with the first child.
							List<NamedResource> temprecs = new FileBrowse(
									TransferType.UPLOAD, curLocalPath)
									.getFiles();
							addQueueData(temprecs);

							// The local pane switches to the folder being uploaded, with a Parent
							// Dir row first, and the remote pane is asked for the matching remote
							// folder.
							List<NamedResource> localRecs = new FileBrowse(
									0, curLocalPath)
									.getFiles();
							localRecs.add(0, new NamedResource("Parent Dir",
									ResourceType.PARENT_DIR, 0L));

							replaceLocalData(localRecs);
							sendPathRequest(curRemotePath,
									ChannelSubCodeType.LIST_TO_REMOTE);
						} else if (rec.getTransferType() == TransferType.DOWNLOAD) {
							// create the local folder if needed and then
							// request
							// the remote path

							File afile = new File(rec.getDestPath()
									+ File.separator + rec.getName());

							if (!afile.exists())
								afile.mkdir();

							// Only the local folder is made here; the remote contents are
							// requested with LIST_TO_QUEUE and the loop returns, leaving both
							// current paths inside the folder until addFolderQueueData queues the
							// listing and restores the pane paths.
							sendPathRequest(curRemotePath,
									ChannelSubCodeType.LIST_TO_QUEUE);

							return;
						}
					} else if (rec.getResourceType() == ResourceType.FILE) {

								// A name that leaves the local folder, or a file already there, is
								// not asked for: the transfer worker would not take its bytes.
								if (rec.getTransferType() == TransferType.DOWNLOAD
										&& (!isSingleSegment(rec.getName()) || new File(rec.getDestPath()
												+ File.separator + rec.getName()).exists())) {
									queueModel.popFront();
									continue;
								}

								// useFileRight stays 0 for a row with neither transfer type, and
								// the loop then returns with that row still at the front.
								int useFileRight = 0;

								if (rec.getTransferType() == TransferType.DOWNLOAD) {
									useFileRight = FileServerRight.DOWNLOAD;
								} else if (rec.getTransferType() == TransferType.UPLOAD) {
									useFileRight = FileServerRight.UPLOAD;
								}

								if (useFileRight == 0) {
									return;
								}

								// An unchecked row first sends ACCESS_CHECK with the remote path,
								// the wanted right as a decimal string, the nickname and the row's
								// text, then returns without popping; setCurFileValid or
								// removeInvalidQueue then decides the row's fate for the next run.
								if (!rec.isValid) {
									ByteBuffer buffer = ByteBuffer
											.wrap(new ChannelMsg(
													FileServerRight.ACCESS_CHECK,
													rec.getRemotePath(),
													Integer.toString(useFileRight),
													site.getUser()
															.getNickName(),
													rec.toString()).getBytes());

									try {
										client.write(buffer);
									} catch (IOException e) {
										JOptionPane.showMessageDialog(null, "Connection error.");
									}

									return;
								} else {
									// A checked row sends the right itself as the message code,
									// with the nickname filling both user fields.
									ByteBuffer buffer = ByteBuffer
											.wrap(new ChannelMsg(
													useFileRight,
													rec.getRemotePath(),
													site.getUser()
															.getNickName(),
													site.getUser()
															.getNickName(),
													rec.toString()).getBytes());

									try {
										// The transfer details go to the transfer worker first,
										// and put waits until they are taken, so the request on
										// the control channel is written only afterwards.
										fileMessages.put(new FileTransferMsg(
												rec.getTransferType(),
												rec.getName(), rec
														.getDestPath(), rec
														.getSize(),
												rec.getSize(), rec
														.getRemotePath()));
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

									try {
										client.write(buffer);
									} catch (IOException e) {
										JOptionPane.showMessageDialog(null, "Connection error.");
									}

									return;
								}

					}
				}
			}
		});

		queueContextMenu.add(proccessQueue);

		JMenuItem removeFromQueue = new JMenuItem("Remove from Queue");
		removeFromQueue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// -1 when nothing is selected, which removeQueueData also ignores.
				int row = queueTable.getSelectedRow();
				if (row >= 0) {
					removeQueueData(row);
				}
			}
		});
		queueContextMenu.add(removeFromQueue);

		queueTable.setComponentPopupMenu(queueContextMenu);
		// End Setup Queue Context Menu --------------- END

		// Setup Local ContextMenu ------------- START
		localContextMenu = new JPopupMenu();
		JMenuItem addUploadToQueue = new JMenuItem("Upload");
		addUploadToQueue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Same pattern as the remote menu, except that the local record is stamped as an
				// upload.
				final NamedResource rec = localmodel
						.getObjectAtRow(localListing.getSelectedRow());
				if (rec != null) {
					rec.setDestPath(curLocalPath);
					rec.setRemotePath(curRemotePath);
					rec.setTransferType(TransferType.UPLOAD);

					List<NamedResource> newrecs = new ArrayList<NamedResource>();
					newrecs.add(rec);

					addQueueData(newrecs);
				}
			}
		});

		localContextMenu.add(addUploadToQueue);

		localListing.setComponentPopupMenu(localContextMenu);

		// End Setup Local Context Menu ------------ END

		// Local Listing Double Clicked ------------ START
		localListing.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					// Unlike the remote pane, any click count of two or more opens the row.
					if (event.getClickCount() >= 2) {
						int selrow = localListing.getSelectedRow();

						if (selrow >= 0) {
							NamedResource selRec = localmodel
									.getObjectAtRow(selrow);

							if (selRec != null) {

								if (new Integer(ResourceType.DRIVE)
										.equals(selRec.getResourceType())) {
									// A drive row opens as its name plus ":" and a separator, so
									// "C" gives "C:\".
									String selRecName = selRec.getName();
									String tempPath = selRecName + ":"
											+ File.separator;

									List<NamedResource> temprecs = new FileBrowse(
											0, tempPath)
											.getFiles();
									temprecs.add(0, new NamedResource(
											"Parent Dir",
											ResourceType.PARENT_DIR, 0L));

									replaceLocalData(temprecs);

									curLocalPath = tempPath;
								} else if (new Integer(ResourceType.PARENT_DIR)
										.equals(selRec.getResourceType())) {

									// Compares the last and first separator: with two or more,
									// "C:\in\pics" becomes "C:\in"; with only one, as in "C:\in"
									// or "C:\", the pane returns to the top-level listing without
									// a Parent Dir row and curLocalPath becomes the separator.
									final int idx = curLocalPath
											.lastIndexOf(File.separator);
									final int idx2 = curLocalPath
											.indexOf(File.separator);

									if (curLocalPath.contains(File.separator)
											&& idx != idx2) {
										String tempPath = curLocalPath
												.substring(0, idx);
										List<NamedResource> temprecs = new FileBrowse(
												0, tempPath)
												.getFiles();
										temprecs.add(0, new NamedResource(
												"Parent Dir",
												ResourceType.PARENT_DIR, 0L));

										replaceLocalData(temprecs);
										curLocalPath = tempPath;
									} else {

										replaceLocalData(new FileBrowse(
												0, "")
												.getFiles());
										String tempPath = File.separator;
										curLocalPath = tempPath;
									}
								} else if (new Integer(ResourceType.FOLDER)
										.equals(selRec.getResourceType())) {
									String selRecName = selRec.getName();
									String tempPath = selRecName;
									// At a lone separator the name is appended directly, so "/"
									// and "home" give "/home"; otherwise a separator is inserted,
									// so "/home" and "docs" give "/home/docs".
									if (isRootPath(curLocalPath)) {
										tempPath = curLocalPath + selRecName.trim();
									} else {
										tempPath = curLocalPath
												+ File.separator + selRecName;
									}

									List<NamedResource> temprecs = new FileBrowse(
											0, tempPath)
											.getFiles();
									temprecs.add(0, new NamedResource(
											"Parent Dir",
											ResourceType.PARENT_DIR, 0L));

									replaceLocalData(temprecs);
									curLocalPath = tempPath;
								}

							}
						}

					}

				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
		// Local Listing Double Clicked ------------ END

		// customize new jtable
		FileCellRenderer localRenderer = new FileCellRenderer();

		TableColumnModel localColumns = localListing.getColumnModel();
		// Specifies the cell renderer for the file name column...
		localColumns.getColumn(0).setCellRenderer(localRenderer);

		// Extra width is split evenly between the two panes, and three quarters of extra height
		// goes to the listings above the queue.
		JSplitPane fileListingPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		fileListingPanel.setContinuousLayout(false);
		fileListingPanel.setLeftComponent(localFieldPanel);
		fileListingPanel.setRightComponent(remoteFieldPanel);
		fileListingPanel.setResizeWeight(0.5);

		JScrollPane queueScroll = new JScrollPane(queueTable);

		JSplitPane fileMainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		fileMainPanel.setContinuousLayout(true);
		fileMainPanel.setTopComponent(fileListingPanel);

		fileMainPanel.setBottomComponent(queueScroll);
		fileMainPanel.setResizeWeight(0.75);

		JPanel mainPanel = new JPanel(new BorderLayout());

		navToolBar = new JToolBar();

		startItem = new JButton("",
				new ImageIcon(EnvConst.IMG_PATH + "connect.png"));
		((JButton) startItem).addActionListener(getConnectionAction());

		stopItem = new JButton("", new ImageIcon(EnvConst.IMG_PATH
				+ "disconnect.png"));
		((JButton) stopItem).addActionListener(getDisconnectAction());

		searchItem = new JButton("", new ImageIcon(EnvConst.IMG_PATH
				+ "search.png"));
		((JButton) searchItem).addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A new dialog is built on every click and kept in searchDialog, which
				// getSearchDlg returns; it is null until the first click.
				searchDialog = new FileSearchDialog(cm,
						FileClientManager.this, "File Search: " + site.name, site);
				searchDialog.setVisible(true);
			}
		});

		navToolBar.add(startItem);
		navToolBar.add(stopItem);
		navToolBar.add(searchItem);

		mainPanel.add(navToolBar, BorderLayout.NORTH);
		mainPanel.add(fileMainPanel);
		getContentPane().add(mainPanel);

		replaceLocalData(new FileBrowse(0, "").getFiles());
	}

	public FileSearchDialog getSearchDlg() {
		return searchDialog;
	}

	// ---------- start List support classes
	public class ListModel extends AbstractListModel {
		/**
		 * The Vector is the caller's own; addItem fires no event, so refresh must follow a batch
		 * of additions for a JList to repaint.
		 */
		Vector data;

		public ListModel(Vector d) {
			data = d;
		}

		public Object getElementAt(int index) {
			return data.get(index);
		}

		public int getSize() {
			return data.size();
		}

		public void clearData() {
			int len = data.size();
			data.clear();
			fireIntervalRemoved(this, 0, len);
		}

		public void addItem(Object item) {
			data.add(item);
		}

		public void refresh() {
			fireContentsChanged(this, 0, getSize());
		}
	} // end ListModel class

	/**
	 * Draws each NamedResource as its name with the icon mapped to its resource type; a type
	 * missing from the map shows no icon.
	 */
	public class ResListRenderer extends DefaultListCellRenderer {

		private Map<Object, Icon> icons = null;

		public ResListRenderer(Map<Object, Icon> icons) {
			this.icons = icons;
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			JLabel label = (JLabel) super.getListCellRendererComponent(list,
					((NamedResource) value).getName(), index, isSelected,
					cellHasFocus);

			Icon icon = icons.get(((NamedResource) value).getResourceType());

			label.setIcon(icon);
			return label;
		}
	} // end ResListRenderer class

	// ---------- end List support classes

	public void replaceLocalData(List<NamedResource> input) {
		// Clears and then fills the local table in input order, firing one change event and one
		// insert event.
		localmodel.clearData();
		localmodel.addFileData(input);
	}

	public void replaceRemoteData(List<NamedResource> input) {
		remotemodel.clearData();
		remotemodel.addFileData(input);
	}

	/**
	 * Marks the front row valid so the next Process Queue transfers it instead of sending another
	 * access check; the queue must not be empty, since row 0 is read directly.
	 */
	public void setCurFileValid() {
		queueModel.getObjectAtRow(0).isValid = true;
	}

	public void removeInvalidQueue() {
		// Drops the front row, as after a refused access check; an empty queue is left unchanged.
		queueModel.popFront();
	}

	public void removeQueueData(int row) {
		if (row >= 0)
			queueModel.removeObjectAtRow(row);
	}
	
	public void addDownloadFromSearch(List<NamedResource> input) {
		// Search results keep the remote path they already carry and only receive the current
		// local folder as destination.
		queueModel.addQueueDataFromSearch(input);
	}

	public void addQueueData(List<NamedResource> input) {
		queueModel.addQueueData(input);
	}

	// queues a downloaded folder's listing, then returns to the folders the panes show
	public void addFolderQueueData(List<NamedResource> input) {
		// Order matters: the rows are stamped with the current paths, which still point inside the
		// folder being downloaded, before those paths go back to the pane folders saved by Process
		// Queue.
		addQueueData(input);
		curLocalPath = paneLocalPath;
		curRemotePath = paneRemotePath;
	}
	
	public void runChannelClientWorker() {
		// The handshake is "version:type:username:password:nickname" as default-charset bytes; the
		// transfer channel later sends the same fields with TRANSFER_SITE as the type.
		String message = new String(EnvConst.LPDC_VERSION + ":"
				+ ConnType.FILE_SITE + ":" + site.getUser().getUsername()
				+ ":" + site.getUser().getPassword() + ":"
				+ site.getUser().getNickName());

		ByteBuffer buffer = ByteBuffer.wrap(message.getBytes());

		try {

			address = new InetSocketAddress(site.getHost(), site.getPort());
			client = SocketChannel.open(address);

			// configure connection to non-blocking
			client.configureBlocking(false);

			try {
				client.write(buffer);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// Back to blocking so the reply read below waits for data instead of spinning on empty
			// reads.
			client.configureBlocking(true);

			// ---- Check Server Reply for Service Status ----

			ByteBuffer portBuff = ByteBuffer.allocate(7);
			// At most seven reply bytes are read; the loop ends on the first read that returns
			// data or at end of stream, and a longer reply is cut to its first seven bytes.
			int bytesread = 0;
			int validType = 1;
			int newport = 0;

			// keep looping until the server has replied...
			while (true && (bytesread = client.read(portBuff)) != -1) {
				// data received
				if (bytesread > 0) {
					break;
				}
			}

			// trim also removes the zero bytes left in the unfilled part of the buffer.
			String validReply = new String(portBuff.array(), "UTF-8").trim();

			// A reply with exactly one colon is split into type and port, so "0:5001" gives type 0
			// and port 5001; any other shape sets both to INCORRECT_SERVICE, and a non-numeric
			// part throws NumberFormatException, which ends up as "Connection error.".
			if (StringUtils.countOccurrencesOf(validReply, ":") == 1) {
				final int idx = validReply.indexOf(":");
				validType = Integer.parseInt(validReply.substring(0, idx));
				newport = Integer.parseInt(validReply.substring(idx + 1));
			} else {
				validType = FailureType.INCORRECT_SERVICE;
				newport = FailureType.INCORRECT_SERVICE;
			}

			// Only type 0 together with a positive port counts as accepted.
			if (validType == 0 && newport > 0) {
				// open the transfer connection on the port given by the server

				client.configureBlocking(false);

				address2 = new InetSocketAddress(site.getHost(), newport);
				transclient = SocketChannel.open(address2);

				transclient.configureBlocking(false);

				message = new String(EnvConst.LPDC_VERSION + ":"
						+ ConnType.TRANSFER_SITE + ":"
						+ site.getUser().getUsername() + ":"
						+ site.getUser().getPassword() + ":"
						+ site.getUser().getNickName());

				ByteBuffer buffer2 = ByteBuffer.wrap(message.getBytes());

				transclient.write(buffer2);

				transclient.configureBlocking(true);

				// Start up all of the workers...
				worker = new FileClientWorker(cm, this, client, site);
				worker.execute();

				transferWorker = new FileClientTransferWorker(transclient, this,
						fileMessages, statusMessages);
				transferWorker.execute();

				isConnected = true;

				cm.updateConnStatuses(this, true);

				// The first remote listing, of curRemotePath, is requested once both workers have
				// been started.
				sendPathRequest(curRemotePath,
						ChannelSubCodeType.LIST_TO_REMOTE);

			} else {

				try {
					if (client.isConnected()) {
						client.close();
						transferWorker.cancel(true);
					}
				} catch (java.io.IOException e) { // connection already
													// closed..
				} catch (Exception e) { // general
										// exception..
				}

				isConnected = false;
				cm.updateConnStatuses(this, false);

				// On refusal the reply's port field serves as the failure code for the message; a
				// malformed reply passes INCORRECT_SERVICE.
				String invalidMsg = FailureType.getMessage(newport);

				JOptionPane.showMessageDialog(null, invalidMsg);
			}

		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null, "Connection error.");
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Connection error.");
		}
	}

	/**
	 * Sends a LIST request for the path with the caller's sub-code and the nickname in both user
	 * fields; browsing passes LIST_TO_REMOTE and download folders LIST_TO_QUEUE. Failures are
	 * printed, not shown to the user.
	 */
	public void sendPathRequest(String path, int channelSubCodeMsg) {
		try {
			byte[] message = new ChannelMsg(FileServerRight.LIST,
					channelSubCodeMsg, path, site.getUser().getNickName(), site
							.getUser().getNickName(), "").getBytes();

			ByteBuffer buffer = ByteBuffer.wrap(message);
			client.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends CREATE_DIR for the path in the same shape as a list request but without a sub-code;
	 * failures are printed only.
	 */
	public void sendCreatePath(String path) {
		try {
			byte[] message = new ChannelMsg(FileServerRight.CREATE_DIR, path,
					site.getUser().getNickName(), site.getUser().getNickName(),
					"").getBytes();

			ByteBuffer buffer = ByteBuffer.wrap(message);
			client.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for a lone "\" or "/" after trimming; "" and drive roots such as "C:\" are not
	 * roots here.
	 */
	public boolean isRootPath(String path) {
		if (path.trim().equals("\\") || path.trim().equals("/")) {
			return true;
		}

		return false;
	}

	/**
	 * Accepts only one plain path segment: "a.txt" passes, while null, "", ".", "..", "dir/a" and
	 * "..\x" fail on every platform.
	 */
	private static boolean isSingleSegment(String name) {
		return name != null && !name.isEmpty() && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && !name.contains(File.separator);
	}

	// begin getters/setters

	@Override
	public String getObjName() {
		return name;
	}

	@Override
	public void setObjName(String name) {
		this.name = name;
	}

	@Override
	public ActionListener getConnectionAction() {
		return new ActionListener() {

			public void actionPerformed(ActionEvent arg) {
				if (!isConnected)
					runChannelClientWorker();
			}
		};
	}

	@Override
	public ActionListener getDisconnectAction() {
		return new ActionListener() {

			// The DISCONNECT message carries empty fields; local teardown runs even if sending it
			// fails.
			public void actionPerformed(ActionEvent arg) {
				byte[] message = new ChannelMsg(FileServerRight.DISCONNECT, "",
						"", "", "").getBytes();

				ByteBuffer buffer = ByteBuffer.wrap(message);
				try {
					client.write(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}

				handleDisconnect();
			}
		};
	}

	@Override
	public void handleDisconnect() {
		try{
			worker.stopIdleThread();
			transferWorker.cancel(true);
			client.close();
			transclient.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		// The flag, the connection status and the fields are reset whether or not the closes above
		// succeeded.
		isConnected = false;
		cm.updateConnStatuses(this, false);
		
		resetFields();
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Sets the remote path to "" rather than the root separator, so the next connect lists that
	 * empty path; the queue and remote pane are emptied, and the local pane is kept.
	 */
	public void resetFields() {
		curRemotePath = "";
		
		remotemodel.clearData();
		
		queueModel.clearData();
	}

	// Table models and renderers
	public class QueueModel extends AbstractTableModel {

		/**
		 * Rows are TransNamedResource wrappers around queued resources, shown as name, remote
		 * path, destination path and progress.
		 */
		public List<TransNamedResource> data;
		public List<JProgressBar> progressBars;

		private String[] columnNames = { "File Name", "Remote Path",
				"Destination Path", "Progress" };
		public Class[] columnTypes = new Class[] { String.class, String.class,
				String.class, Integer.class };

		public QueueModel() {
			data = new ArrayList<TransNamedResource>();

			progressBars = new ArrayList<JProgressBar>();
		}

		public void addQueueDataFromSearch(List<NamedResource> input) {
			int i = 0;

			for (final NamedResource res : input) {

				TransNamedResource newTransRec = new TransNamedResource(res);
				newTransRec.setDestPath(curLocalPath);							

				data.add(i, newTransRec);

				i++;
			}

			if (input.size() > 0)
				this.fireTableRowsInserted(0, input.size() - 1);
		}
		
		/**
		 * Inserts the batch at the front in its own order, so [X] plus [A, B] gives [A, B, X], and
		 * fires one insert for rows 0 to n-1; each row is stamped with the current local and
		 * remote folders.
		 */
		public void addQueueData(List<NamedResource> input) {
			int i = 0;

			for (final NamedResource res : input) {

				TransNamedResource newTransRec = new TransNamedResource(res);
				newTransRec.setDestPath(curLocalPath);
				newTransRec.setRemotePath(curRemotePath);
				

				data.add(i, newTransRec);

				i++;
			}

			if (input.size() > 0)
				this.fireTableRowsInserted(0, input.size() - 1);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public void removeObjectAtRow(int row) {
			if (row >= 0) {
				data.remove(row);
				this.fireTableRowsDeleted(row, row);
			}
		}

		/**
		 * Only the progress column is writable and other columns are ignored; no event fires here,
		 * as updateProgress adds it.
		 */
		public void setValueAt(Object value, int row, int col) {

			final TransNamedResource res = data.get(row);

			switch (col) {
			case 3:
				res.setProgress((Integer) value);
				break;
			}
		}

		/**
		 * Fires a single-cell update so the progress renderer repaints that one row.
		 */
		public void updateProgress(Integer progress, int row, int col) {

			setValueAt(progress, row, col);
			fireTableCellUpdated(row, col);
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		public Object getValueAt(int row, int col) {
			if (row >= 0) {
				final TransNamedResource res = data.get(row);

				switch (col) {
				case 0:
					return res.getName();
				case 1:
					return res.getRemotePath();
				case 2:
					return res.getDestPath();
				case 3:
					return res.getProgress();
				}
			}

			return null;
		}

		public NamedResource getObjectAtRow(int row) {
			if (row >= 0) {
				return data.get(row);
			}

			return null;
		}

		/**
		 * Leaves an empty queue unchanged; otherwise removes row 0 and fires one delete for it.
		 */
		public void popFront() {
			if (data.size() > 0) {
				data.remove(0);
				this.fireTableRowsDeleted(0, 0);
			}
		}

		public void clearData() {
			data.clear();
			this.fireTableDataChanged();
		}
	}

	/**
	 * Backs both file panes: column 0 returns the NamedResource itself so FileCellRenderer can
	 * draw its name and icon, and column 1 returns its size.
	 */
	public class FileTableCustModel extends AbstractTableModel {

		public List<NamedResource> data;

		private String[] columnNames = { "File Name", "Size" };
		public Class[] columnTypes = new Class[] { Object.class, Long.class };

		public FileTableCustModel() {
			data = new ArrayList<NamedResource>();
		}

		/**
		 * Same insert-at-front pattern as QueueModel; after clearData the rows end up in input
		 * order.
		 */
		public void addFileData(List<NamedResource> input) {
			int i = 0;

			for (final NamedResource res : input) {
				data.add(i, res);
				i++;
			}

			if (input.size() > 0)
				this.fireTableRowsInserted(0, input.size() - 1);
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		@Override
		public void setValueAt(Object value, int row, int col) {

			final NamedResource res = data.get(row);

			switch (col) {
			case 3: {
				data.set(row, res);
			}
				break;
			}
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Class getColumnClass(int col) {
			return columnTypes[col];
		}

		public Object getValueAt(int row, int col) {
			if (row >= 0) {
				final NamedResource res = data.get(row);

				switch (col) {
				case 0:
					return res;
				case 1:
					return res.getSize();
				}
			}

			return null;
		}

		public NamedResource getObjectAtRow(int row) {
			if (row >= 0) {
				return data.get(row);
			}

			return null;
		}

		/**
		 * Needs a non-empty list, since remove(0) throws IndexOutOfBoundsException otherwise.
		 */
		public void popFront() {

			data.remove(0);

			this.fireTableRowsDeleted(0, 0);
		}

		public void clearData() {
			data.clear();
			this.fireTableDataChanged();
		}
	}

	/**
	 * One shared bar draws every progress cell, with a range of 0 to 100 and the percentage
	 * painted as text; JProgressBar clamps values outside that range.
	 */
	class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {

		public ProgressCellRenderer() {
			super(0, 100);
			setOpaque(true);
			setStringPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			setValue((Integer) value);
			return this;
		}
	}

	/**
	 * One label draws every name cell, so a resource type matching none of the four branches keeps
	 * the icon of the cell drawn before it; colours follow the table's selection state.
	 */
	class FileCellRenderer extends JLabel implements TableCellRenderer {

		public FileCellRenderer() {
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			final NamedResource selrec = (NamedResource) value;

			setText(selrec.getName());

			if(selrec.getResourceType() == ResourceType.DRIVE) {
				this.setIcon(new ImageIcon(EnvConst.IMG_PATH
						+ "drive.png"));
			} else if (selrec.getResourceType() == ResourceType.PARENT_DIR) {
				this.setIcon(new ImageIcon(EnvConst.IMG_PATH
						+ "arrow_turn_left.png"));
			} else if (selrec.getResourceType() == ResourceType.FOLDER) {
				this.setIcon(new ImageIcon(EnvConst.IMG_PATH
						+ "folder.png"));
			} else if (selrec.getResourceType() == ResourceType.FILE) {
				this.setIcon(new ImageIcon(EnvConst.IMG_PATH
						+ "Document.png"));
			}

			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			return this;
		}
	}
}
