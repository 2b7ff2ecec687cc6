/*
 * Runs a hidden text input dialog in two flows, told apart by the dialog's int tag. In the tag 1
 * flow a matching entry is reported to the subclass through thatNameInputted. In the change flow,
 * tag 2 and then tag 3 take a new value twice in the same dialog, and it is saved to Preferences
 * only when both entries match. onFinish sends tags 1 to 3 to finishInputThatName and every other
 * tag to the superclass. Between the two change steps, the first entry is held in the retained
 * resource.
 */
package jp.co.altenor.bu01a.activities.base;

import jp.co.altenor.bu01a.Preferences;
import jp.co.altenor.bu01a.R;
import jp.co.altenor.bu01a.input.InputController;
import jp.co.altenor.lib.app.ControllerResourceHolder;
import jp.co.altenor.lib.app.alert.AlertController;
import jp.co.altenor.lib.lang.StringTool;

public abstract class ThatNameActivity extends BaseActivity
{
    private ThatNameActivityResource _resource;

    protected ThatNameActivityResource getThatNameActivityResource()
    {
        return _resource;
    }

    @Override
    public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder)
    {
        return new ThatNameActivityResource();
    }

    @Override
    public void resourcePrepared(ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener identifier, boolean isFirst)
    {
        super.resourcePrepared(holder, identifier, isFirst);

        _resource = (ThatNameActivityResource)identifier;
    }

    private boolean _startInputThatName(int titleID, int captionID, int intTag)
    {
        InputController inputController = InputController.create(getResources(), titleID);
        // A negative captionID means the input gets no caption.
        String caption = (captionID >= 0) ? getResources().getString(captionID) : null;

        // 129: hidden (password) text input
        inputController.addStringInput(129, caption, null, null);
        inputController.setCustomLayoutId(0, R.layout.view_input_hidden_string_line);

        inputController.setCancelButtonTitle(getResources(), R.string.cancel);
        inputController.setOKButtonTitle(getResources(), R.string.inputCompletion);
        inputController.setIntTag(intTag);

        return inputController.start(this);
    }

    protected final void startInputThatName()
    {
        _startInputThatName(R.string.adminPasswordInputTitle, R.string.adminPasswordInputCaption, 1);
    }

    protected final void startChangeThatName()
    {
        _startInputThatName(R.string.passwordChangeAlertTitle, R.string.passwordChangeAlertMessage, 2);
    }

    protected final boolean finishInputThatName(InputController controller, String value)
    {
        int intTag = controller.getIntTag();

        switch (intTag)
        {
            case 1:
                // A case-insensitive match with the fixed master string reports true. Otherwise
                // only an exact match with the stored value reports false. A mismatch reports
                // nothing, but the case still returns true.
                if (StringTool.equalsIgnoreCase("MASTER_PASSWORD", value))
                {
                    thatNameInputted(true);
                }
                else
                {
                    final String current = Preferences.getDefault().getThatName();
                    if (StringTool.equals(current, value))
                    {
                        thatNameInputted(false);
                    }
                }
                break;

            case 2:
                // The same controller is reused for the confirmation entry: it is retagged 3,
                // retitled and cleared, and false is returned instead of the true used by the
                // finished cases.
                controller.setIntTag(3);
                controller.setTitle(getResources().getString(R.string.passwordChangeAlertTitle2));
                controller.resetValue();
                // The first entry waits in the resource until the tag 3 step compares it.
                _resource._thatName = value;
                return false;

            case 3:
            {
                final String current = _resource._thatName;
                int titleID, messageID;

                // The value is saved only when both entries match exactly; either way an alert
                // reports the outcome and the held entry is cleared.
                if (StringTool.equals(current, value))
                {
                    Preferences.getDefault().setThatName(value);

                    titleID = R.string.passwordCheckSucceedAlertTitle;
                    messageID = R.string.passwordCheckSucceedAlertMessage;
                }
                else
                {
                    titleID = R.string.passwordCheckFailedAlertTitle;
                    messageID = R.string.passwordCheckFailedAlertMessage;
                }

                new AlertController().startWithAlertView(this, titleID, messageID, R.string.ok);

                _resource._thatName = null;
                break;
            }

            // Tags other than 1 to 3 are not handled here and return false.
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onFinish(InputController controller, boolean isCanceled)
    {
        switch (controller.getIntTag())
        {
            case 1:
            case 2:
            case 3:
            {
                // A canceled dialog is consumed without any check; a first entry already held from
                // tag 2 stays in the resource until a later tag 3 step clears it.
                if (!isCanceled)
                {
                    final String s = controller.getStringValueAtIndex(0);
                    return finishInputThatName(controller, s);
                }

                return true;
            }

            default:
                break;
        }

        return super.onFinish(controller, isCanceled);
    }

    /**
     * Empty hook for subclasses; isMasterName is true only for the master string match.
     */
    protected void thatNameInputted(boolean isMasterName)
    {
    }
}
