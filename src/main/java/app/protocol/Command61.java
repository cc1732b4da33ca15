package app.protocol;

/**
 * Slot 61, code '4','A', two data bytes, default decode.
 */
class Command61 extends CommandDecoder.Command {
    Command61(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
