/*
 * Runs the FreeCell game as a MIDlet by wiring it to the AppHost helpers. The constructor stores
 * the MIDlet in AppHost.midlet, which every AppHost screen call needs for Display.getDisplay.
 * startApp hands control to AppHost.start, whose run method calls showGame; showGame builds the
 * commands and canvas once and then shows the canvas. commandAction then acts as a state machine:
 * the same Yes, No or Menu command does different things depending on the canvas's numeric state,
 * and each branch swaps the visible commands to match the next state. destroyApp stops the canvas
 * and saves slot 4 through AppHost.saveSlot.
 */
package unnamed;

import app.core.AppHost;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*Main MIDlet*/
public class FreeCell extends MIDlet implements CommandListener {
    /**
     * Filled by initialize, not the constructor, so it stays null until the first showGame call.
     */
    public Display display;
    /**
     * Replaced by a new form on every showSelectForm call; the OK command reads the seed from
     * whichever form is current.
     */
    public SelectForm selectForm;
    //commands
    /** exitCommand command */
    public Command exitCommand;
    /** menuCommand command */
    public Command menuCommand;
    /** yesCommand command */
    public Command yesCommand;
    /** noCommand command */
    public Command noCommand;
    /** resetCommand command */
    public Command resetCommand;
    /** backCommand command */
    public Command backCommand;
    /** restartCommand command */
    public Command restartCommand;
    /** undoCommand command */
    public Command undoCommand;
    /** gameNumberCommand command */
    public Command gameNumberCommand;
    /** okCommand command */
    public Command okCommand;
    //texts
    /** messageText text */
    public String  messageText;
    /** helpText text */
    public String  helpText;
    //forms
    /** helpForm form */
    private Form helpForm;
    /** card images */
    private Image[]cardImages;
    /** gameCanvas */
    private FreeCellCanvas gameCanvas;
    /**
     * Lets showGame run initialize only on its first call, even though showGame runs again on
     * every start.
     */
    private boolean initialized;

    /**Initialize the application.*/
    public void initialize()
    {
        // Exit and Menu share the EXIT type; Menu is only added to the select form, and Exit only
        // to the canvas.
        exitCommand  = new Command("Exit" ,         Command.EXIT, 60);
        menuCommand  = new Command("Menu" ,         Command.EXIT, 60);
        yesCommand   = new Command("Yes",           Command.SCREEN, 60  );
        noCommand    = new Command("No"  ,          Command.SCREEN, 60  );
        resetCommand = new Command("Reset",         Command.SCREEN, 60  );
        backCommand  = new Command("Back",          Command.BACK, 60);
        restartCommand = new Command("Restart",     Command.SCREEN, 60  );
        // Priority 1 ranks Undo ahead of the other commands, which all use 60, where the device
        // orders commands by priority.
        undoCommand    = new Command("Undo",        Command.SCREEN, 1   );
        gameNumberCommand = new Command("Game number", Command.SCREEN, 60);
        okCommand        = new Command("OK",        Command.OK, 60 );
    
        messageText = "";
        helpText = "Goal:\nMove all cards in the 4 home cells (upper right) from Ace to King of the same suit in each cell\n" +
                "\n" +
                "Controls:\n" +
                "2,4,6,8,nav. keys: Move selection around\n" +
                "5, nav. select: Pick/place\n" +
                "*: If holding cards drop the cards, if not move "+
                " the selected card into a free cell (upper left)\n" +
                "#: Place card in home cell\n" +
                "0: Display matches for card\n" +
                "1,3: Scroll up\n" +
                "7,9: Scroll down\n" +
                "\n" +
                "Whenever there's only one move left the selection color changes to red\n";
        // One slot per card of a 52-card deck; the canvas receives this same array, and destroyApp
        // drops the reference.
        cardImages = new Image[52];
        display = Display.getDisplay(this);
        // Must come last, because the canvas is handed the image array built just above.
        gameCanvas = new FreeCellCanvas(this, cardImages);
    }
    
    public void showGame()
    {
        // The flag is set before initialize runs, so a repeated showGame never rebuilds the
        // commands or canvas.
        if (!this.initialized) {
            this.initialized = true;
            this.initialize();
        }
        // Every showGame call returns the canvas to state 0 with only Exit attached.
        // AppHost.setScreen shows it at once at nesting depth 0 and queues it otherwise.
        gameCanvas.setState(0);
        gameCanvas.addCommand(exitCommand);
        gameCanvas.setCommandListener(this);
        AppHost.setScreen(gameCanvas);
    }
    
    
    @Override
    public void startApp()
    {
        // On a resume after pause, AppHost's started flag is already true, so start calls run on
        // this thread and goes straight to showGame.
        AppHost.instance.start();
    }
    
    /**Called when MIDlet is paused.*/
    public void pauseApp()
    {
    }
    
    /**Called to signal the MIDlet to terminate.*/
    public void destroyApp(boolean unconditional)
    {
        // At depth 0 this passes null to Display.setCurrent before the canvas is idled.
        AppHost.setScreen(null);
        gameCanvas.idle();
        cardImages = null;
        // saveSlot reads a setting and dispatches the slot with the save flag set, after the game
        // has been idled.
        AppHost.saveSlot(4);
    }
    
    public void exit()
    {
        // destroyApp saves slot 4
        destroyApp(false);
        // Must follow destroyApp, because after notifyDestroyed the platform does not call
        // destroyApp itself.
        notifyDestroyed();
    }
    
    /**
     * Commands are matched by identity against the fields created in initialize.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == exitCommand) {
            this.exit();
        }
        
        else if (command == menuCommand) {
            // State 1 shows a Yes/No prompt as state 5. State 13, which is set by showSelectForm,
            // means the select form is showing, so Menu returns to the canvas in state 0.
            if (gameCanvas.getState() == 1) {
                //hide game commands while asking
                gameCanvas.setGameCommands(false);
                gameCanvas.addCommand(yesCommand);
                gameCanvas.addCommand(noCommand);
                gameCanvas.setState(5);
                gameCanvas.repaint();
            } else if (gameCanvas.getState() == 13) {
                AppHost.setScreen(gameCanvas);
                gameCanvas.removeCommand(okCommand);
                gameCanvas.addCommand(exitCommand);
                gameCanvas.setState(0);
            }
        }
        
        else if (command == okCommand) {
            // Starts a game from the seed typed into the select form; the true flag separates this
            // from the replays below, which pass false.
            AppHost.setScreen(gameCanvas);
            gameCanvas.removeCommand(okCommand);
            gameCanvas.setState(1);
            gameCanvas.newGame(selectForm.parseSeed(), true);
        }//okCommand
        
        else if (command == noCommand) {
            // Both prompt commands are removed first because every branch ends the prompt.
            gameCanvas.removeCommand(yesCommand);
            gameCanvas.removeCommand(noCommand);
            // State 5 goes back to play (1), state 9 to state 6 with Reset restored, state 10 back
            // to play, and state 8 to state 0 with Exit.
            if (gameCanvas.getState() == 5) {
                gameCanvas.setState(1);
                gameCanvas.setGameCommands(true);
            } else if (gameCanvas.getState() == 9) {
                gameCanvas.addCommand(resetCommand);
                gameCanvas.removeCommand(exitCommand);
                gameCanvas.setState(6);
            } else if (gameCanvas.getState() == 10) {
                gameCanvas.setState(1);
                gameCanvas.setGameCommands(true);
            } else if (gameCanvas.getState() == 8) {
                gameCanvas.addCommand(exitCommand);
                gameCanvas.setState(0);
            }
            // Repaints in every case, including a state with no matching branch.
            gameCanvas.repaint();
        }//noCommand
        
        else if (command == yesCommand) {
            gameCanvas.removeCommand(yesCommand);
            gameCanvas.removeCommand(noCommand);
            // State 5 records a loss and returns to 0. State 9 clears the statistics and returns
            // to 6. State 10 records a loss and replays the current seed. State 8 replays the seed
            // without recording a loss.
            if (gameCanvas.getState() == 5) {
                gameCanvas.setGameCommands(false);
                gameCanvas.addCommand(exitCommand);
                gameCanvas.stats.recordLoss();
                gameCanvas.setState(0);
            } else if (gameCanvas.getState() == 9) {
                gameCanvas.addCommand(resetCommand);
                gameCanvas.stats.resetStats();
                gameCanvas.setState(6);
            } else if (gameCanvas.getState() == 10) {
                gameCanvas.stats.recordLoss();
                gameCanvas.setState(1);
                gameCanvas.setGameCommands(true);
                gameCanvas.newGame(gameCanvas.game.gameSeed, false);
            } else if (gameCanvas.getState() == 8) {
                gameCanvas.setGameCommands(true);
                gameCanvas.setState(1);
                gameCanvas.newGame(gameCanvas.game.gameSeed, false);
            }
            gameCanvas.repaint();
        }//yesCommand
        
        else if (command == backCommand) {
            // Back is attached to the help form and to state 6, so it restores the canvas in state
            // 0 with Exit in either case.
            gameCanvas.setState(0);
            gameCanvas.removeCommand(backCommand);
            gameCanvas.removeCommand(resetCommand);
            gameCanvas.addCommand(exitCommand);
            AppHost.setScreen(gameCanvas);
            gameCanvas.repaint();
        }//backCommand
        
        else if (command == resetCommand) {
            //show reset yes-no
            gameCanvas.setState(9);
            // Back, Reset and Exit are all removed so that only Yes and No remain; state 9 is
            // handled by both answer branches.
            gameCanvas.removeCommand(backCommand);
            gameCanvas.removeCommand(resetCommand);
            gameCanvas.removeCommand(exitCommand);
            gameCanvas.addCommand(yesCommand);
            gameCanvas.addCommand(noCommand);
            gameCanvas.repaint();
        }//resetCommand
        
        else if (command == restartCommand) {
            //show restart yes-no
            gameCanvas.setState(10);
            // Game commands are hidden so that only Yes and No act on state 10.
            gameCanvas.setGameCommands(false);
            gameCanvas.addCommand(yesCommand);
            gameCanvas.addCommand(noCommand);
            gameCanvas.repaint();
        }//restartCommand
        
        else if (command == gameNumberCommand) {
            // The canvas is repainted both before and after the switch to state 11.
            gameCanvas.repaint();
            gameCanvas.setState(11);
            gameCanvas.setGameCommands(false);
            gameCanvas.repaint();
        }//gameNumberCommand
        
        else if (command == undoCommand) {
            // Undo works on the game model directly and then redraws the canvas.
            gameCanvas.game.undoLastMove();
            gameCanvas.repaint();
        }//undoCommand
    }
    
    /**
     * Shows the help form
     */
    public void showHelp()
    {
        // The help form is built once and reused; only the listener is set again on each call.
        if (helpForm == null) {
            helpForm = new Form("FreeCell Help");
            helpForm.append(helpText);
            helpForm.addCommand(backCommand);
        }
        helpForm.setCommandListener(this);
        AppHost.setScreen(helpForm);
    }
    
    public void showSelectForm()
    {
        if (selectForm != null) {
            selectForm = null;
        }
        // A new form is built each time, so earlier entries are never carried over.
        selectForm = new SelectForm();
        selectForm.addCommand(okCommand);
        selectForm.addCommand(menuCommand);
        selectForm.setCommandListener(this);
        AppHost.setScreen(selectForm);
        // The state is set after the form is shown so that Menu and OK can tell that the select
        // form is active.
        gameCanvas.setState(13);
    }
    
    public FreeCell()
    {
        // Runs before startApp, so AppHost can reach this MIDlet when startup calls showGame.
        AppHost.midlet = this;
    }

}
