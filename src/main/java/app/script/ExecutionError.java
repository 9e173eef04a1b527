/*
 * Records a script error as a row, a string-resource code and up to three arguments, and builds
 * the user-facing message from them.
 */
package app.script;

import app.core.StringResources;

public class ExecutionError {
    private final int row;
    private final int errorCode;
    private final String argument1;
    private final String argument2;
    private final String argument3;


    public ExecutionError(int row, int errorCode) {
        // Here argument1 becomes "" rather than null, so toMessage takes the one-argument format
        // path.
        this(row, errorCode, "");
    }

    public ExecutionError(int row, int errorCode, String... args) {
        this.row = row;
        this.errorCode = errorCode;
        this.argument1 = (args.length >0) ? args[0] : null;
        this.argument2 = (args.length >1) ? args[1] : null;
        this.argument3 = (args.length >2) ? args[2] : null;
    }

    public String toMessage() {
        // The format is chosen by how many leading arguments are non-null. " in row N" is added
        // only for rows of 1 or more, so row -1 gives no suffix.
        return (argument1 != null && argument2 != null && argument3 != null) ?
            (StringResources.formatResource(errorCode, argument1, argument2, argument3) + (row >= 1 ? (" in row " + row) : ""))
            : ((argument1 != null && argument2 != null) ?
                (StringResources.formatResource(errorCode, argument1, argument2) + (row >= 1 ? (" in row " + row) : ""))
                : ((argument1 != null) ?
                    (StringResources.formatResource(errorCode, argument1) + (row >= 1 ? (" in row " + row) : ""))
                    : (StringResources.getString2(errorCode) + (row >= 1 ? (" in row " + row) : ""))
                )
            );
    }

}
