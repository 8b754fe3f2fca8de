package lannolin;

class SyntheticTag {
}
