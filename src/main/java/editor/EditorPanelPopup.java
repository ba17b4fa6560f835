/*
 * Builds the right-click menu for an EditorPanel, where each item's listener calls one editing
 * method on that panel and the constructor arguments decide which items and submenus appear. All
 * items and submenus are created first and then added to the popup in a fixed order. nosc and
 * group control whether the alignment, grouping and per-type entries are shown. Cut, copy and
 * paste also push the panel's cutComponent into the EditorPanel of every tab of the enclosing
 * JTabbedPane, so a clip taken in one tab can be pasted in another. The menu's contents are fixed
 * once construction ends, so a popup built for one selection does not follow later changes to it.
 */
package editor;

import JalveZo.DOOCSDynamicIncludes;
import JalveZo.DOOCSIcon;
import JalveZo.DOOCSIncludeComponent;
import JalveZo.DOOCSParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class EditorPanelPopup extends JPopupMenu 
{
    
    /**
     * Submenus that collect related items. Each is filled from the items created below and then
     * added to the popup. Arrange, Flip and Rotate are always added, and Align only when nosc is
     * at least 2.
     */
    private final JMenu m_ArrangeMenu, m_AlignMenu, m_FlipMenu, m_RotateMenu;
    private final JMenuItem m_Edit_Cut, m_Edit_Copy, m_Edit_Paste, m_Edit_Duplicate, m_Edit_Delete,m_Arrange_MoveToBack, m_Arrange_MoveToFront, m_Arrange_MoveBackward, m_Arrange_MoveForward;
    private final JMenuItem m_Align_Left,m_Align_Right, m_Align_Top,m_Align_Bottom,m_Align_CenterH, m_Align_CenterV, m_Align_DistributeH, m_Align_DistributeV;
    private final JMenuItem m_Flip_Horizontal, m_Flip_Vertical;
    private final JMenuItem m_Rotate_Left, m_Rotate_Right;
    private final JMenuItem m_Edit_Group,m_Edit_LogicGroup,m_Edit_TimerGroup;
    private final JMenuItem m_Edit_Ungroup,m_orgSize,m_update,m_updateIcon;
    private final JMenuItem m_SelectAll;
    
    /**
     * epanel receives every action. nosc controls Align (2 or more, with the Distribute items from
     * 3), Group (2 or more), LogicGroup and TimerGroup (1 or more) and the per-type items (exactly
     * 1), and group alone adds Ungroup. When nosc is 1, epanel.selectionComponent must be
     * non-null, because its class name is read to label the select-all item.
     */
    public EditorPanelPopup(EditorPanel epanel, int nosc, boolean group) {
        // Each icon path is resolved against the editor package on the classpath, so a missing
        // image file makes the whole popup fail to construct.
        m_Edit_Cut = new JMenuItem("Cut", new ImageIcon(getClass().getResource("icons/edit-cut-small.png")));
        m_Edit_Cut.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_MASK));
        m_Edit_Cut.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                epanel.doCut();
                // Four getParent calls climb from this panel to the tab pane. Together with the
                // unwrapping in the loop, this assumes a fixed nesting in which each tab holds its
                // EditorPanel three first-child levels down. Any other layout throws a
                // ClassCastException or an index error.
                JTabbedPane tpane = (JTabbedPane) epanel.getParent().getParent().getParent().getParent();
                // The loop visits every tab, this one included, and gives each panel the same
                // cutComponent reference, so a later paste in any tab uses what was just cut here.
                for (int i = 0; i < tpane.getTabCount(); i++) {
                    ((EditorPanel)((JComponent)((JComponent)((JComponent)tpane.getComponentAt(i)).getComponent(0)).getComponent(0)).getComponent(0)).cutComponent = epanel.cutComponent;
                }
                
            }
        });
        
        // copy menu item
        m_Edit_Copy = new JMenuItem("Copy", new ImageIcon(getClass().getResource("icons/edit-copy-small.png")));
            m_Edit_Copy.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_MASK));
            m_Edit_Copy.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doCopy();
                    // Same sharing as for Cut: after doCopy, this panel's cutComponent is handed
                    // to the EditorPanel of each tab.
                    JTabbedPane tpane = (JTabbedPane) epanel.getParent().getParent().getParent().getParent();
                    for (int i = 0; i < tpane.getTabCount(); i++) {
                        ((EditorPanel)((JComponent)((JComponent)((JComponent)tpane.getComponentAt(i)).getComponent(0)).getComponent(0)).getComponent(0)).cutComponent = epanel.cutComponent;
                    }
                }
            });
            
            // paste menu item
            m_Edit_Paste = new JMenuItem("Paste", new ImageIcon(getClass().getResource("icons/edit-paste-small.png")));
            m_Edit_Paste.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_MASK));
            m_Edit_Paste.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doPaste();
                    // After doPaste the current cutComponent is copied to all tabs again, which
                    // keeps every panel in step with whatever doPaste left in it.
                    JTabbedPane tpane = (JTabbedPane) epanel.getParent().getParent().getParent().getParent();
                    for (int i = 0; i < tpane.getTabCount(); i++) {
                        ((EditorPanel)((JComponent)((JComponent)((JComponent)tpane.getComponentAt(i)).getComponent(0)).getComponent(0)).getComponent(0)).cutComponent = epanel.cutComponent;
                    }
                }
            });
            
            // duplicate selection menu items
            m_Edit_Duplicate = new JMenuItem("Duplicate", new DummyIcon(16));
            m_Edit_Duplicate.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, java.awt.event.InputEvent.CTRL_MASK));
            // Duplicate acts only on this panel and, unlike Cut, Copy and Paste, does not touch
            // the other tabs.
            m_Edit_Duplicate.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doDuplicate();
                }
            });
            
            // delete selection menu item
            m_Edit_Delete = new JMenuItem("Delete", new ImageIcon(getClass().getResource("icons/edit-delete-small.png")));
            // The key code with modifier 0 means the plain Delete key, with no Ctrl.
            m_Edit_Delete.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0));
            m_Edit_Delete.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doDelete();
                }
            });
            
        
            // Align Menu
            m_Align_Left = new JMenuItem("Left", new ImageIcon(getClass().getResource("icons/align-left.png")));
                m_Align_Left.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignLeft();
                    }
                });
            m_Align_Right = new JMenuItem("Right", new ImageIcon(getClass().getResource("icons/align-right.png")));
                m_Align_Right.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignRight();
                    }
                });
            m_Align_Top = new JMenuItem("Top", new ImageIcon(getClass().getResource("icons/align-top.png")));
                m_Align_Top.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignTop();
                    }
                });
            m_Align_Bottom = new JMenuItem("Bottom", new ImageIcon(getClass().getResource("icons/align-bottom.png")));
                m_Align_Bottom.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignBottom();
                    }
                });
            m_Align_CenterH = new JMenuItem("CenterH", new ImageIcon(getClass().getResource("icons/align-centerH.png")));
                m_Align_CenterH.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignCenterH();
                    }
                });
            m_Align_CenterV = new JMenuItem("CenterV", new ImageIcon(getClass().getResource("icons/align-centerV.png")));
                m_Align_CenterV.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignCenterV();
                    }
                });
            // Both Distribute items are always created, but they are attached to the Align submenu
            // only when nosc is at least 3.
            m_Align_DistributeH = new JMenuItem("DistributeH", new ImageIcon(getClass().getResource("icons/distributeH.png")));
                m_Align_DistributeH.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignDistributeH();
                    }
                });
            m_Align_DistributeV = new JMenuItem("DistributeV", new ImageIcon(getClass().getResource("icons/distributeV.png")));
                m_Align_DistributeV.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doAlignDistributeV();
                    }
                });
            
            // Flip Menu
            m_Flip_Horizontal = new JMenuItem("Horizontal", new ImageIcon(getClass().getResource("icons/flip-horizontal.png")));
                m_Flip_Horizontal.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doFlipHorizontal();
                    }
                });
            m_Flip_Vertical = new JMenuItem("Vertical", new ImageIcon(getClass().getResource("icons/flip-vertical.png")));
                m_Flip_Vertical.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doFlipVertical();
                    }
                });
            
            // Rotate Menu
            m_Rotate_Left = new JMenuItem("Left", new ImageIcon(getClass().getResource("icons/rotate-left.png")));
                m_Rotate_Left.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L, java.awt.event.InputEvent.CTRL_MASK));
                m_Rotate_Left.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doRotateLeft();
                    }
                });
            m_Rotate_Right = new JMenuItem("Right", new ImageIcon(getClass().getResource("icons/rotate-right.png")));
                m_Rotate_Right.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_MASK));
                m_Rotate_Right.addActionListener(new ActionListener () {
                    public void actionPerformed (ActionEvent evt) {
                        epanel.doRotateRight();
                    }
                });
                
            // arrange menu items
            m_Arrange_MoveToFront = new JMenuItem("Move to Front", new ImageIcon(getClass().getResource("icons/toFront.png")));
            // Move to Front uses Ctrl+Shift+F, while plain Ctrl+F is Move Forward. The same split
            // holds for B, with Ctrl+Shift+B for Move to Back and Ctrl+B for Move Backward.
            m_Arrange_MoveToFront.setAccelerator(KeyStroke.getKeyStroke("ctrl shift F"));
            m_Arrange_MoveToFront.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doMoveToFront(true);
                }
            });
            
            m_Arrange_MoveForward = new JMenuItem("Move Forward", new DummyIcon(16));
            m_Arrange_MoveForward.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_MASK));
            m_Arrange_MoveForward.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doMoveForward();
                }
            });
            m_Arrange_MoveToBack = new JMenuItem("Move to Back", new ImageIcon(getClass().getResource("icons/toBack.png")));
            m_Arrange_MoveToBack.setAccelerator(KeyStroke.getKeyStroke("ctrl shift B"));
            m_Arrange_MoveToBack.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doMoveToBack();
                }
            });
            m_Arrange_MoveBackward = new JMenuItem("Move Backward", new DummyIcon(16));
            m_Arrange_MoveBackward.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_MASK));
            m_Arrange_MoveBackward.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doMoveBackward();
                }
            });
            
            // group menu item
            m_Edit_Group = new JMenuItem("Group", new DummyIcon(16));
            m_Edit_Group.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.event.InputEvent.CTRL_MASK));
            m_Edit_Group.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doGroup(false,false);
                }
            });
            
             // logic group menu item
            m_Edit_LogicGroup = new JMenuItem("LogicGroup", new DummyIcon(16));
            m_Edit_LogicGroup.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_H, java.awt.event.InputEvent.CTRL_MASK));
            m_Edit_LogicGroup.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doGroup(true,false);
                }
            });
            
             // Timer group menu item
            m_Edit_TimerGroup = new JMenuItem("TimerGroup", new DummyIcon(16));
            m_Edit_TimerGroup.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_T, java.awt.event.InputEvent.CTRL_MASK));
            m_Edit_TimerGroup.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doGroup(false,true);
                }
            });
            
            // Ungroup menu item
            m_Edit_Ungroup = new JMenuItem("Ungroup", new DummyIcon(16));
            m_Edit_Ungroup.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, java.awt.event.InputEvent.CTRL_MASK));
            m_Edit_Ungroup.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doUngroup();
                }
            });
            
            
            // update menu item
            m_update = new JMenuItem("Update IncludeComponents", new DummyIcon(16));
            m_update.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doUpdateIncludeComponents();
                }
            });
            
            // update icon menu item
            m_updateIcon = new JMenuItem("Update Icon", new DummyIcon(16));
            m_updateIcon.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    epanel.doUpdateIcon();
                }
            });
            
            // resize menu item
            m_orgSize = new JMenuItem("Restore Original Size", new DummyIcon(16));
            m_orgSize.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    if(epanel.selectionComponent instanceof DOOCSIncludeComponent)
                        epanel.setIncludeComponentOrgSize();
                    if(epanel.selectionComponent instanceof DOOCSIcon)
                        epanel.setIconOrgSize();
                }
            });
            
            // The label starts empty and is filled in near the end of the constructor from the
            // selected component's class, only in the nosc == 1 case where the item is added.
            m_SelectAll = new JMenuItem("", new DummyIcon(16));
            m_SelectAll.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent evt) {
                    // Passes both the selected component and the background layered pane that
                    // DOOCSParameter finds for it.
                    epanel.doSelectAllTypes(epanel.selectionComponent,DOOCSParameter.getBgLayeredPane(epanel.selectionComponent));
                }
            });

        // arrange
        m_ArrangeMenu = new JMenu("Arrange");
            // The submenu order is fixed: Move to Front, Move Forward, Move to Back, Move
            // Backward.
            m_ArrangeMenu.add(m_Arrange_MoveToFront);
            m_ArrangeMenu.add(m_Arrange_MoveForward);
            m_ArrangeMenu.add(m_Arrange_MoveToBack);
            m_ArrangeMenu.add(m_Arrange_MoveBackward);
            
        // align
        m_AlignMenu = new JMenu("Align");
            m_AlignMenu.add(m_Align_Left);
            m_AlignMenu.add(m_Align_Right);
            m_AlignMenu.add(m_Align_CenterV);
            // With nosc 2 the menu reads Left, Right, CenterV, separator, Top, Bottom, CenterH.
            // With nosc 3 or more, DistributeV follows CenterV and DistributeH follows CenterH.
            if(nosc >= 3) m_AlignMenu.add(m_Align_DistributeV);
            m_AlignMenu.add(new JSeparator());
            m_AlignMenu.add(m_Align_Top);
            m_AlignMenu.add(m_Align_Bottom);
            m_AlignMenu.add(m_Align_CenterH);
            if(nosc >= 3) m_AlignMenu.add(m_Align_DistributeH);

        // flip
        m_FlipMenu = new JMenu("Flip");
            m_FlipMenu.add(m_Flip_Horizontal);
            m_FlipMenu.add(m_Flip_Vertical);

        // rotate
        m_RotateMenu = new JMenu("Rotate");
            m_RotateMenu.add(m_Rotate_Left);
            m_RotateMenu.add(m_Rotate_Right);

        // add menu elements to the popup
            add(m_Edit_Cut);
            add(m_Edit_Copy);
            add(m_Edit_Paste);
            add(m_Edit_Duplicate);
            add(m_Edit_Delete);
            add(new JSeparator());
            add(m_ArrangeMenu);
            if(nosc >= 2) add(m_AlignMenu);
            add(m_FlipMenu);
            add(m_RotateMenu);
            // The separator is added only if Group or Ungroup will follow. With nosc 1 and group
            // false, LogicGroup and TimerGroup come straight after the Rotate menu with no
            // separator between them.
            if(nosc >= 2 || group) add(new JSeparator());
            if(nosc >= 2) add(m_Edit_Group);
            if(nosc >= 1) add(m_Edit_LogicGroup);
            if(nosc >= 1) add(m_Edit_TimerGroup);
            if (group) add(m_Edit_Ungroup);
            // With nosc 1, the select-all item is labelled from the selected component's simple
            // class name with "DOOCS" removed, so a DOOCSIcon gives "Select all: Icon".
            if (nosc == 1) {
                String sFile;
                String sComponent = epanel.selectionComponent.getClass().getSimpleName();
                // Only an exact simple-name match (case ignored) gets the file suffix, for example
                // "Select all: IncludeComponent <no file>" when no XML file is set. A subclass has
                // a different simple name and takes the plain branch, although the instanceof test
                // below still adds its include items.
                if(sComponent.equalsIgnoreCase("DOOCSIncludeComponent")) {
                    sFile = ((DOOCSIncludeComponent)epanel.selectionComponent).getIncludeDoocsXmlFile() != null ? " <" + ((DOOCSIncludeComponent)epanel.selectionComponent).getIncludeDoocsXmlFile() + ">" : " <no file>";
                    m_SelectAll.setText("Select all: " + sComponent.replace("DOOCS", "") + sFile);
                }
                else m_SelectAll.setText("Select all: " + sComponent.replace("DOOCS", ""));
                add(m_SelectAll);
            }
            // Each per-type block adds its own separator before its items. m_orgSize handles
            // exactly the two types, DOOCSIncludeComponent and DOOCSIcon, whose blocks add it.
            if(nosc == 1 && epanel.selectionComponent instanceof DOOCSIncludeComponent) {
                add(new JSeparator());
                add(m_update);
                add(m_orgSize);
            }
            if(nosc == 1 && epanel.selectionComponent instanceof DOOCSDynamicIncludes) {
                add(new JSeparator());
                add(m_update);
            }
            if(nosc == 1 && epanel.selectionComponent instanceof DOOCSIcon) {
                add(new JSeparator());
                add(m_updateIcon);
                add(m_orgSize);
            }
            
        }
    
}
