package app.protocol;

/**
 * Slot 60, code '4','A', two data bytes, default decode.
 */
class Command60 extends CommandDecoder.Command {
    Command60(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
