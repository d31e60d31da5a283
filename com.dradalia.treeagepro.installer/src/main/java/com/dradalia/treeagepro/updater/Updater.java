/*
 * Wraps the IzPack installer bootstrap in a small fixed-size window showing Updating... and an
 * indeterminate progress bar. It runs Installer.main with the same arguments on the calling
 * thread, then ends the JVM with status 0, which also removes the window.
 */
package com.dradalia.treeagepro.updater;

import com.izforge.izpack.installer.bootstrap.Installer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class Updater {

    public static void main(String[] args) {
        // Show a progress bar window
        JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel label = new JLabel("Updating...");
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(progressBar);
        frame.add(panel, BorderLayout.CENTER);
        frame.setTitle("DradaLia Pro Update");
        frame.setSize(450, 180);
        // Closing the window only hides it; the update keeps running until Installer.main returns.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        frame.setResizable(false);

        // Run the IzPack installer
        Installer.main(args);

        // Close the progress bar window
        System.exit(0);
    }
}
