/*
 * Builds a fixed grid of LcdCell components sized from the model's row and column counts and
 * registers itself with the event manager for the model's events. Any event it receives refreshes
 * every cell from the model's current characters. setCharAt instead updates one cell directly,
 * without consulting the model.
 */
package dtv.hardware.service.linedisplay;

import dtv.event.Event;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.ui.UIServices;
import dtv.util.temp.InjectionHammer;

import java.awt.Color;

import javax.inject.Inject;

class LcdCellMatrix
    extends EventHandler
{
    final LineDisplayModel model_;
    LcdCharSet lcdCharSet_ = LcdCharSet.getInstance();

    // two dimensional array containing all the lcd-cells
    // first row index by second column index
    private final LcdCell[][] matrix_;

    @Inject private EventManager _eventManager;

    /**
     * Creates a new instance of LcdCellMatrix
     */
    public LcdCellMatrix(LineDisplayModel argModel,
                         Color argBackgroundColor,
                         Color argPixelOnColor,
                         Color argPixelOffColor)
    {
        // The @Inject fields must be filled before the constructor continues, since _eventManager
        // is used just below and would otherwise still be null.
        InjectionHammer.forceAtInjectProcessing(this);

        model_ = argModel;

        _eventManager.registerEventHandler(this, model_);

        // The grid size is read from the model once, here; later changes to the model's counts do
        // not resize matrix_.
        matrix_ = new LcdCell[model_.getRowCount()][];

        for (int row = 0; row < model_.getRowCount(); row++)
        {
            matrix_[row] = new LcdCell[model_.getColumnCount()];
            for (int col = 0; col < model_.getColumnCount(); col++)
            {
                matrix_[row][col] = new LcdCell(argBackgroundColor,
                    argPixelOnColor, argPixelOffColor);
            }
        }
    }

    public LcdCell getCellAt(int argRow, int argColumn)
    {
        return matrix_[argRow][argColumn];
    }

    public int getColumnCount()
    {
        return model_.getColumnCount();
    }

    public int getRowCount()
    {
        return model_.getRowCount();
    }

    /**
     * The event's contents are ignored: the whole grid is redrawn, with the work handed to
     * UIServices.invoke rather than done on the calling thread.
     */
    public void handle(Event argEvent)
    {
        UIServices.invoke(new Runnable() {
            public void run()
            {
                for (int row = 0; row < model_.getRowCount(); row++)
                {
                    for (int col = 0; col < model_.getColumnCount(); col++)
                    {
                        getCellAt(row, col).setCurrentLcdChar(
                            lcdCharSet_.getCharacter(model_.charAt(row, col)));
                    }
                }
            }
        });
    }

    /**
     * Unlike handle, this runs on the caller's thread and does not go through the model.
     */
    public void setCharAt(int argRow, int argColumn, char argCharacter)
    {
        getCellAt(argRow, argColumn).setCurrentLcdChar(
            lcdCharSet_.getCharacter(argCharacter));
    }
}
