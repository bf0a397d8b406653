package jp.co.calvero.fs;

/**
 * A SCSI target that the driver sends commands to (for example the disk behind the accessory).
 */
public interface ScsiCmd {

	/**
	 * Number of logical units; the driver opens units 0 to getMaxLun() - 1.
	 */
	int getMaxLun();

	/**
	 * State of the link to the target, 0 while it is usable.
	 */
	int getState();

	/**
	 * Runs the command of the block. False only when the command could not be sent at all;
	 * otherwise the outcome is in the block's nStatus, pbSense and nDataTransferedLength.
	 */
	boolean execScsiCommand( ScsiReqBlock block );
}
