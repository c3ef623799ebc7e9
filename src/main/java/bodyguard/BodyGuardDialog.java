/*
 * Shows a fatal error text in a read-only, scrollable text area inside a fixed-size dialog that
 * has two buttons: OK closes the dialog, and the other button copies the full text to the system
 * clipboard. The constructor builds the components and layout first, then fills in the message.
 * When BodyGuard opens the dialog as modal, setVisible blocks until the dialog is disposed, and
 * only then does BodyGuard call System.exit. The main method opens the dialog with sample text for
 * a quick visual check.
 */
package bodyguard;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * JDialog to show fatal error.
 */
public class BodyGuardDialog extends JDialog {
    private JButton butClipboard;
    private JButton butOk;
    private JScrollPane jScrollPane1;
    private JTextArea textDescr;

    /**
     * Passing a null parent centres this modal information box on the screen instead of over the
     * dialog.
     */
    private void msgInfo(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Información",
                    JOptionPane.INFORMATION_MESSAGE);
    }

    /** Creates new form BodyGuardDialog */
    public BodyGuardDialog(java.awt.Frame parent, boolean modal, String message) {
        super(parent, modal);
        initComponents();
        // The message can only be set here, after initComponents, because textDescr is still null
        // until that method creates it.
        textDescr.setText(message);
    }

    private void initComponents() {

        // definir variables
        jScrollPane1 = new JScrollPane();
        textDescr = new JTextArea();
        butOk = new JButton();
        butClipboard = new JButton();

        // definir tamaño y comportamiento
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Error Fatal");
        setResizable(false);

        // texto a mostrar
        textDescr.setBackground(new Color(255, 204, 153));
        // Twenty columns by five rows only sets the text area's preferred size; the layout below
        // fixes the visible height of the scroll pane at 167 pixels.
        textDescr.setColumns(20);
        textDescr.setEditable(false);
        textDescr.setRows(5);
        jScrollPane1.setViewportView(textDescr);

        // botón ok
        butOk.setText("OK");
        // Each listener passes the click to a private handler, which keeps the behaviour out of
        // the layout code.
        butOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butOkActionPerformed(evt);
            }
        });

        // botón copiar al cortapapeles
        butClipboard.setText("Copiar a portapapeles");
        butClipboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                butClipboardActionPerformed(evt);
            }
        });

        // armar el layout
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the scroll pane prefers 555 pixels and can stretch, while the button row
        // begins with a 157-pixel gap, then OK at a fixed 122 pixels, then an 18-pixel gap before
        // the copy button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 555, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addGap(157, 157, 157)
                .addComponent(butOk, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(butClipboard)))
                .addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(butOk, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                .addComponent(butClipboard, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                .addContainerGap()));

        // pack sets the window to the layout's preferred size, and because the dialog is not
        // resizable, that size stays fixed.
        pack();
    }

    // cerrar la ventana
    private void butOkActionPerformed(ActionEvent evt) {
        // For a modal dialog, dispose returns control to the caller's setVisible, so in BodyGuard
        // this is what leads to the exit.
        dispose();
    }

    private void butClipboardActionPerformed(ActionEvent evt) {
        StringSelection stringSelection = new StringSelection(textDescr.getText());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // With a null owner, nothing is told when another program later replaces the clipboard
        // contents.
        clipboard.setContents(stringSelection, null);

        msgInfo("Se ha copiado la descripción del error al portapapeles.");
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // invokeLater runs the Swing construction on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                BodyGuardDialog dialog = new BodyGuardDialog(new javax.swing.JFrame(), true, "Test");
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window from the title bar ends the test run with status 0.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
